/*
 * Declares account, payment, update and user-center operations as instance methods; every body is
 * empty, so each call returns without any effect.
 */
package com.galvoria.loong.baidu;

public class BaiduHelper
{
	public void init()
	{

	}

	public void login()
	{

	}

	private void requestLogin(final String uid, final String session)
	{

	}

	public void reLogin()
	{

	}

	public void logout()
	{

	}

	public void pay(final String orderid)
	{

	}

	public void requestPay()
	{

	}

	public void update()
	{

	}

	public void openUserCenter()
	{

	}

	public void Cancellation()
	{

	}
}
