/*
 * A process-wide singleton holding the logged-in user's session. decodeFromLoginReturn fills the
 * account fields, the friend kinds, and the user, fixed and shop lists from one login reply. The
 * group, guest and lookup lists and the columns are only reachable through their getters. Getters
 * return the live objects, so every caller shares and sees the same changes.
 */
package com.pelrevio.vo;

import android.content.Context;

import com.pelrevio.util.XMLUtil;
import com.pelrevio.vo.json.CimColumn;

import java.util.ArrayList;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;

/**
 * What the logged-in user has: the login reply's account, session and contacts, and the lists
 * fetched after it.
 */
public class SystemParams {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static SystemParams instance;

	private String sessionId = "";
	private int socketPort;
	private long userId;
	private String loginId = "";
	private String userName = "";
	private String faceIndex = "0";
	private String idiograph = "";
	private String friendVerifyType = "0";
	/**
	 * The same value is set again on every login decode.
	 */
	private short status = 10;
	private long shopId;
	private String version = "";
	private String softDownloadUrl = "";

	private Vector<FriendKind> kinds = new Vector<FriendKind>();
	private UserList userList = new UserList();
	private FixUsersList fixUsersList = new FixUsersList();
	private ShopList shops = new ShopList();
	private GroupList groupList = new GroupList();
	private GuestList guestList = new GuestList();
	private LookupUserList lookupUserList = new LookupUserList();
	private ArrayList<CimColumn> cimColumnList = new ArrayList<CimColumn>();

	/**
	 * Synchronized so that concurrent first calls create a single instance; the context argument
	 * is not used.
	 */
	public static synchronized SystemParams getInstance(Context context) {
		if (instance == null) {
			instance = new SystemParams();
		}
		return instance;
	}

	/**
	 * The reply must have <login> and <user> children under its root; if either is missing, or the
	 * root is null, getAttribute is called on null and throws NullPointerException.
	 */
	public void decodeFromLoginReturn(CimWSReturn ret) {
		IXMLElement root = ret.getRoot();
		status = 10;
		IXMLElement login = XMLUtil.getChildByName(root, "login");
		sessionId = login.getAttribute("sessionId", "");
		socketPort = login.getAttribute("socketPort", 0);
		// CimUser has no shop id field, so shopId is read from the same <user> element separately
		// below.
		CimUser user = new CimUser(XMLUtil.getChildByName(root, "user"));
		userId = user.getId();
		loginId = user.getLoginId();
		userName = user.getDisplayName();
		faceIndex = user.getFaceIndex();
		idiograph = user.getIdiograph();
		friendVerifyType = String.valueOf(user.getFriendVerifyType());
		shopId = Long.parseLong(XMLUtil.getChildByName(root, "user").getAttribute("shopId", "0"));
		kinds.clear();
		IXMLElement kindsNode = XMLUtil.getChildByName(root, "friendKinds");
		// A missing <friendKinds> element leaves kinds empty, since it was cleared just before.
		for (int i = 0; kindsNode != null && i < kindsNode.getChildrenCount(); i++) {
			IXMLElement e = kindsNode.getChildAtIndex(i);
			FriendKind kind = new FriendKind();
			kind.setKindId(Long.parseLong(e.getAttribute("id", "0")));
			kind.setKindParentId(Long.parseLong(e.getAttribute("parentId", "0")));
			kind.setKindName(e.getAttribute("name", ""));
			kinds.add(kind);
		}
		// Each list reads its own part of the same reply; FixUsersList and ShopList clear
		// themselves before refilling.
		userList.decodeFromReturn(ret);
		fixUsersList.decodeFromReturn(ret);
		shops.decodeFromReturn(ret);
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getSocketPort() {
		return socketPort;
	}

	public long getUserId() {
		return userId;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFaceIndex() {
		return faceIndex;
	}

	public void setFaceIndex(String faceIndex) {
		this.faceIndex = faceIndex;
	}

	public String getIdiograph() {
		return idiograph;
	}

	public void setIdiograph(String idiograph) {
		this.idiograph = idiograph;
	}

	public String getFriendVerifyType() {
		return friendVerifyType;
	}

	public void setFriendVerifyType(String friendVerifyType) {
		this.friendVerifyType = friendVerifyType;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public long getShopId() {
		return shopId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSoftDownloadUrl() {
		return softDownloadUrl;
	}

	public void setSoftDownloadUrl(String softDownloadUrl) {
		this.softDownloadUrl = softDownloadUrl;
	}

	public Vector<FriendKind> getKinds() {
		return kinds;
	}

	public UserList getUserList() {
		return userList;
	}

	public FixUsersList getFixUsersList() {
		return fixUsersList;
	}

	public ShopList getShops() {
		return shops;
	}

	public GroupList getGroupList() {
		return groupList;
	}

	/**
	 * The context is ignored; this returns the same list as getGroupList().
	 */
	public GroupList getGroupList(Context context) {
		return groupList;
	}

	public GuestList getGuestList() {
		return guestList;
	}

	public LookupUserList getLookupUserList() {
		return lookupUserList;
	}

	public ArrayList<CimColumn> getCimColumnList() {
		return cimColumnList;
	}

	/**
	 * Replaces the reference, so a list obtained earlier from getCimColumnList is no longer the
	 * one held here.
	 */
	public void setCimColumnList(ArrayList<CimColumn> cimColumnList) {
		this.cimColumnList = cimColumnList;
	}
}
