package com.elberel.game.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 渠道SDK所有功能接口，各个渠道需要完成相应的工作
 * 
 */
public interface IGameAgent {

	/**
	 * 支持第三方登录
	 * @return true：支持，false：不支持
	 */
	boolean is3rdLoginSupported();
	/**
	 * 初始化SDK资源
	 * @param context
	 */
	boolean init(Context context);

	/**
	 * 取得渠道Id
	 * @return 渠道名称
	 */
	String getChannelId();
	
	/**
	 * 登录
	 * @param context
	 * @param callBack
	 */
	void login(Context context,final ILoginCallBack callBack);
	
	/**
	 * 重登录(切换到另一个玩家)
	 * @param context
	 * @param callBack
	 */
	void relogin(Context context,final ILoginCallBack callBack);

	/**
	 * 支付
	 * @param context 上下文
	 * @param orderNo 订单号
	 * @param price 价格
	 * @param callBackInfo  由游戏提供的返回信息，用于游戏服务器验证
	 * @param roleName 角色名
	 * @param roleId 角色id
	 * @param productName 商品id
	 * @param productDesc 商品描述
	 * @param callBack
	 */
	void pay(Context context, String orderNo, int price, String callBackInfo,String roleName,String roleId,String productName,String productDesc,final IPayCallBack callBack);

	/**
	 * 设置角色信息
	 * @param roleInfo
	 */
	void setRoleInfo(Bundle roleInfo);
	
    /**
     * 渠道updater
     * @param context
     */
	boolean checkUpdate(Context context);

	/**
	 * 切换当前服务器
	 * @param index 服务器序号
	 */
	void inserver(int index);

	/**
	 * AbstractGameAgentImpl leaves these empty, so agents override only the hooks they need.
	 */
	void onActivityCreate(Context context);
	void onActivityResume(Context context);
	void onActivityPause(Context context);
	void onActivityDestroy(Context context);
	void onProgramExit(Context context);
	void onActivityResult(Context context,int requestCode,int resultCode,Intent data);

}
