/*
 * Sends friend-related web-service requests for a given context and reports server errors as
 * toasts. Each request carries the session id from SystemParams. Its callback either parses a
 * validate element into question and a type code, or stores the server message in errMessage, and
 * then posts a message to splashHandler. The handler shows errMessage only for codes 20001 to
 * 20009; any other code, including the parsed type values, is dropped.
 */
package com.pelrevio.ui.friend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.XMLUtil;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.util.HashMap;
import java.util.Map;

import net.n3.nanoxml.IXMLElement;

public class FriendControl{
	
	public Context context;
	
	public String errMessage ;
	
	/**
	 * The handler is created along with the object, so construction must happen on a thread with a
	 * Looper, such as the main thread; toasts then appear on that thread.
	 */
	public FriendControl(Context context){
		this.context = context;
	}
	
	
	/**
	 * 获取向对方发起验证的问题
	 * @param userId
	 */
	public void friendValidateCheck(long userId){
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("sessionId",SystemParams.getInstance(context).getSessionId());
		params.put("friendUserId",userId);

		WSCaller.call("friend.validate.check", params, new IWSCallback(){
			public void callback(CimWSReturn ret) {
				if(ret.getCode()==0){
					
					IXMLElement validate = XMLUtil.getChildByName(ret.getRoot(), "validate");
					// A missing type attribute defaults to 0 and a missing question to an empty
					// string; a non-numeric type makes parseInt throw.
					int type = Integer.parseInt(validate.getAttribute("type", "0"));
					question = validate.getAttribute("question", "");
					
					Message m ;
					// The type becomes the message code, so it leads to a toast only if it falls
					// in 20001 to 20009; the question stays in the public field for callers to
					// read.
					m = splashHandler.obtainMessage(type);
					splashHandler.sendMessage(m);	
					
				}else{
					
					errMessage = ret.getMessage();
						
					Message m ;
					m = splashHandler.obtainMessage(ret.getCode());
					splashHandler.sendMessage(m);	
					
				}

			}
		});
	}

	/**
	 * 直接加好友: setFriend agree, as FriendListAdapter's direct add; a server error shows its
	 * message.
	 */
	public void friendAdd(long userId){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("sessionId",SystemParams.getInstance(context).getSessionId());
		params.put("op", "agree");
		params.put("friendId", userId);
		WSCaller.call("setFriend", params, new IWSCallback(){
			public void callback(CimWSReturn ret) {
				// Success posts nothing; only a failure code is forwarded, and it shows a toast
				// only when it is one of the listed codes.
				if(ret.getCode()!=0){
					errMessage = ret.getMessage();
					splashHandler.sendMessage(splashHandler.obtainMessage(ret.getCode()));
				}
			}
		});
	}
	/**
	 * 获取当前客户的标签。
	 */
	public void getFriendKind(){
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("sessionId",SystemParams.getInstance(context).getSessionId());

		WSCaller.call("friend.kind.get", params, new IWSCallback(){
			public void callback(CimWSReturn ret) {
				if(ret.getCode()==0){
					
					IXMLElement validate = XMLUtil.getChildByName(ret.getRoot(), "validate");
					int type = Integer.parseInt(validate.getAttribute("type", "0"));
					question = validate.getAttribute("question", "");
					
					Message m ;
					m = splashHandler.obtainMessage(type);
					splashHandler.sendMessage(m);	
					
				}else{
					
					errMessage = ret.getMessage();
						
					Message m ;
					m = splashHandler.obtainMessage(ret.getCode());
					splashHandler.sendMessage(m);	
					
				}
			}
		});
		
	}

	/**
	 * Written by the success callbacks of friendValidateCheck and getFriendKind; it keeps the last
	 * parsed value until another call overwrites it.
	 */
	public String question ;
	
	// 服务端返回的错误码，提示错误信息
	private Handler splashHandler = new Handler(){
		public void handleMessage(Message msg){
			// Each listed code shows the same stored message; for example, return code 20004 shows
			// errMessage, while code 30000 shows nothing.
			switch (msg.what) {
			case 20001:
				CimUtils.showToastView(context, errMessage);
				
				break;
			case 20002:
				CimUtils.showToastView(context, errMessage);
				
				break;
			case 20003:
				CimUtils.showToastView(context, errMessage);
			
				break;
			case 20004:
				CimUtils.showToastView(context, errMessage);
				break;
			case 20005:
				CimUtils.showToastView(context, errMessage);
				
				break;
			case 20006:
				CimUtils.showToastView(context, errMessage);
			
				break;
			case 20007:
				CimUtils.showToastView(context, errMessage);
				break;
			case 20008:
				CimUtils.showToastView(context, errMessage);
				break;
			case 20009:
				CimUtils.showToastView(context, errMessage);
				break;	
			default:
				break;
			}
		}
	};

}
