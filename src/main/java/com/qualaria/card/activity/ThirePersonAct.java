/*
 * Keeps all of PersonAct's behaviour and swaps in the third-party-login layout.
 */
package com.qualaria.card.activity;

import com.qualaria.card.R;

/**
 * 个人中心（第三方账号登录：没有密码和手机号可改）
 */
public class ThirePersonAct extends PersonAct {

	@Override
	protected int getLayoutId() {
		return R.layout.act_person_thirdlogin;
	}
}
