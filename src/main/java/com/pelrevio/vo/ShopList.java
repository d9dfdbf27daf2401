/*
 * Reads the root's <shops> child, whose <shop> elements hold their staff as direct children. Each
 * staff user gets its kind id set to its shop's id, and the shop names are kept by id.
 */
package com.pelrevio.vo;

import com.pelrevio.util.XMLUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import net.n3.nanoxml.IXMLElement;

/**
 * The staff of the shops in the login reply; each user's kind id is its shop's id.
 */
public class ShopList extends CimList {

	/**
	 * LinkedHashMap keeps the shops in reply order; a repeated shop id overwrites the name but
	 * keeps its first position.
	 */
	private Map<Long, String> shopNames = new LinkedHashMap<Long, String>();

	@Override
	protected void decodeFromRoot(IXMLElement xe) {
		// Cleared here because decodeFromReturn clears only the user list.
		shopNames.clear();
		IXMLElement shops = XMLUtil.getChildByName(xe, "shops");
		if (shops == null) {
			return;
		}
		for (int i = 0; i < shops.getChildrenCount(); i++) {
			IXMLElement shop = shops.getChildAtIndex(i);
			long shopId = Long.parseLong(shop.getAttribute("id", "0"));
			shopNames.put(shopId, shop.getAttribute("name", ""));
			for (int j = 0; j < shop.getChildrenCount(); j++) {
				CimUser user = new CimUser(shop.getChildAtIndex(j));
				user.setKindId(shopId);
				list.add(user);
			}
		}
	}

	public Map<Long, String> getShopNames() {
		return shopNames;
	}
}
