/*
 * Maps integer status codes from the server to short Chinese messages and shows the matching one
 * as an Android toast. A caller builds one instance around a Context, then passes each code it
 * receives to checkStatus. The stored Context is the only state, and every call shares it. The
 * method returns nothing and reports nothing back, so the caller has to do any further handling of
 * a failed request itself.
 */
package com.qualaria.card.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 状态码工具类
 */
public class StatusTools {

	/**
	 * Context handed to every Toast.makeText call in checkStatus. The constructor sets it once and
	 * nothing replaces it, so a null passed there only shows up later, when a toast is built.
	 */
	Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public StatusTools(Context context) {
		super();
		// Holding this reference keeps the given Context reachable for as long as this helper is,
		// so an instance is best scoped to the screen that created it.
		this.context = context;
	}

	/**
	 * 检查状态码
	 * 
	 * @param Status
	 */
	public void checkStatus(int Status) {
		// -1 表示：服务端操作抛出异常
		// 1 表示：旧密码错误
		// 2 表示：网络异常，请检查网络是否正常连接
		// 4 表示：注册失败
		// 5 表示：验证码错误
		// 6 表示：没有该手机号
		// 7 表示：数据不存在
		// 8 表示：数据错误
		// 9 表示：非法请求
		// 10 表示：已存在相同分组名
		// 11 表示：分组不存在或已被删除
		// 12 表示：分组关系已存在
		// 13 表示：名称不能为空
		// 14 表示：请正确输入手机号
		// 15 表示：用户名称有非法字符
		// 16 表示：职务有非法字符
		// 17 表示：公司名称有非法字符
		// 18 表示：公司地址有非法字符
		// 19 表示：主营有非法字符
		// 20 表示：个人名片已存在
		// 21 表示：名片不存在或已被删除
		// 22 表示：请完善个人名片
		// 23 表示：分组关系不存在
		// 24 表示：好友个人名片不存在
		// 25 表示：不可以对自己发私信
		// 26 表示：名片好友关系存在
		// 27 表示：不能收藏自己名片！
		// 28 表示：不允许删除默认名片
		// 29 表示：该单位已经被删除
		// 30 表示：该单位已经过期
		// 31 表示：收藏地址已被分享者删除！
		// 34 表示：重复收藏名片
		// 39 表示：选定单位可创建名片超出限额！
		// 40 表示：名片已停用
		// 41 表示：名片已经过期
		// 42 表示：单位为临时单位
		// 43 表示：旧手机号不匹配
		// 44 表示：手机号为空
		// 45 表示：对方已收藏有您的名片，无需回复
		// 51 表示：验证码已过期，请重新获取

		// 100 表示：验证码次数超出限制,请稍后再试
		// 101 表示：验证码间隔太短,请稍后再试
		// 110 表示：账号异地登陆，请注销后重新登陆
		// 111 表示：服务端没有定义客户端请求的业务:
		// 112 表示：参数类型错误:
		// 113 表示：目标已失效:
		// 114 表示：当前版本太低:
		// 115 表示：请求的单位已经失效
		// 116 表示：该手机号尚未注册
		// 117 表示：该名片已被所有者删除
		// 118 表示：短信验证码发送失败，请重试
		// 119 表示：位置信息不正确，请重新定位
		// 120 表示：发布的信息含有非法字符
		// 202 表示：手机号已被注册
		// 203 表示：添加好友请求已经发送过
		// 204 表示：该名片禁止分享给陌生人
		// 205 表示：正在获取验证码，请不要重复请求
		// 206 表示：该名片已收录
		// 301 表示：客户端发送的版本值的格式错误:
		// 400 表示：位置信息不正确:
		// 405 表示：当天验证码达到上限:
		// 600 表示：搜索引擎出错:
		// 601 表示：auth错误的请求
		// 602 表示：错误的客户端认证信息
		// 603 表示：账号或密码错误
		// 604 表示：没认证
		// 605 表示：错误或过期的accesstoken
		// 606 表示：错误或过期的refreshtokens
		// 607 表示：服务端出现不可预料的错误
		// 608 表示：账号或密码错误
		// 700 表示：手机号已被注册
		// 701 表示：用户名已经存在
		// 702 表示：密码错误
		// 703 表示：注册密码已过期，请重新获取
		// 775 表示：发布失败:
		// 999 表示：服务器端找不到客户端请求的业务:
		// 3000 表示：请求网络超时
		switch (Status) {
		// Each case builds a new short-duration toast and shows it at once, and nothing is
		// returned. Toast.show must run on a thread with a Looper, normally the UI thread, so a
		// caller on a worker thread has to post the call there first. -1 is the only negative code
		// with a case.
		case -1:
			Toast.makeText(context, "表示服务端操作抛出异常", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(context, "旧密码错误", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(context, "网络异常，请检查网络是否正常连接", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
			break;
		// For example, checkStatus(5) jumps straight to this case and shows the
		// wrong-verification-code text, then the break leaves the switch.
		case 5:
			Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
			break;
		case 6:
			Toast.makeText(context, "没有该手机号", Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Toast.makeText(context, "数据不存在", Toast.LENGTH_SHORT).show();
			break;
		case 8:
			Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
			break;
		case 9:
			Toast.makeText(context, "非法请求", Toast.LENGTH_SHORT).show();
			break;
		case 10:
			Toast.makeText(context, "已存在相同分组名", Toast.LENGTH_SHORT).show();
			break;
		case 11:
			Toast.makeText(context, "分组不存在或已被删除", Toast.LENGTH_SHORT).show();
			break;
		case 12:
			Toast.makeText(context, "分组关系已存在", Toast.LENGTH_SHORT).show();
			break;
		case 13:
			Toast.makeText(context, "名称不能为空", Toast.LENGTH_SHORT).show();
			break;
		case 14:
			Toast.makeText(context, "请正确输入手机号", Toast.LENGTH_SHORT).show();
			break;
		case 15:
			Toast.makeText(context, "用户名称有非法字符", Toast.LENGTH_SHORT).show();
			break;
		case 16:
			Toast.makeText(context, "职务有非法字符", Toast.LENGTH_SHORT).show();
			break;
		case 17:
			Toast.makeText(context, "公司名称有非法字符", Toast.LENGTH_SHORT).show();
			break;
		case 18:
			Toast.makeText(context, "公司地址有非法字符", Toast.LENGTH_SHORT).show();
			break;
		case 19:
			Toast.makeText(context, "主营有非法字符", Toast.LENGTH_SHORT).show();
			break;
		case 20:
			Toast.makeText(context, "个人名片已存在", Toast.LENGTH_SHORT).show();
			break;
		case 21:
			Toast.makeText(context, "名片不存在或已被删除", Toast.LENGTH_SHORT).show();
			break;
		case 22:
			Toast.makeText(context, "请完善个人名片", Toast.LENGTH_SHORT).show();
			break;
		case 23:
			Toast.makeText(context, "分组关系不存在", Toast.LENGTH_SHORT).show();
			break;
		case 24:
			Toast.makeText(context, "好友个人名片不存在", Toast.LENGTH_SHORT).show();
			break;
		case 25:
			Toast.makeText(context, "不可以对自己发私信", Toast.LENGTH_SHORT).show();
			break;
		case 26:
			Toast.makeText(context, "名片好友关系存在", Toast.LENGTH_SHORT).show();
			break;
		case 27:
			Toast.makeText(context, "不能收藏自己名片！", Toast.LENGTH_SHORT).show();
			break;
		case 28:
			Toast.makeText(context, "不允许删除默认名片", Toast.LENGTH_SHORT).show();
			break;
		case 29:
			Toast.makeText(context, "该单位已经被删除", Toast.LENGTH_SHORT).show();
			break;
		case 30:
			Toast.makeText(context, "该单位已经过期", Toast.LENGTH_SHORT).show();
			break;
		case 31:
			Toast.makeText(context, "收藏地址已被分享者删除！", Toast.LENGTH_SHORT).show();
			break;
		case 34:
			Toast.makeText(context, "重复收藏名片", Toast.LENGTH_SHORT).show();
			break;
		case 39:
			Toast.makeText(context, "选定单位可创建名片超出限额！", Toast.LENGTH_SHORT).show();
			break;
		case 40:
			Toast.makeText(context, "名片已停用", Toast.LENGTH_SHORT).show();
			break;
		case 41:
			Toast.makeText(context, "名片已经过期", Toast.LENGTH_SHORT).show();
			break;
		case 42:
			Toast.makeText(context, "单位为临时单位", Toast.LENGTH_SHORT).show();
			break;
		case 43:
			Toast.makeText(context, "旧手机号不匹配", Toast.LENGTH_SHORT).show();
			break;
		case 44:
			Toast.makeText(context, "手机号为空", Toast.LENGTH_SHORT).show();
			break;
		case 45:
			Toast.makeText(context, "对方已收藏有您的名片，无需回复", Toast.LENGTH_SHORT).show();
			break;
		case 51:
			Toast.makeText(context, "验证码已过期，请重新获取", Toast.LENGTH_SHORT).show();
			break;

		// Codes jump from 51 to 100, and also skip 3, 32, 33 and 35 to 38. Any value in these gaps
		// falls through to default and shows nothing.
		case 100:
			Toast.makeText(context, "验证码次数超出限制,请稍后再试", Toast.LENGTH_SHORT).show();
			break;
		case 101:
			Toast.makeText(context, "验证码间隔太短,请稍后再试", Toast.LENGTH_SHORT).show();
			break;
		case 110:
			Toast.makeText(context, "账号异地登陆，请注销后重新登陆", Toast.LENGTH_SHORT).show();
			break;
		case 111:
			// Messages that end in a colon, like this one, are shown exactly as written, with
			// nothing appended after the colon.
			Toast.makeText(context, "服务端没有定义客户端请求的业务:", Toast.LENGTH_SHORT).show();
			break;
		case 112:
			Toast.makeText(context, "参数类型错误:", Toast.LENGTH_SHORT).show();
			break;
		case 113:
			Toast.makeText(context, "目标已失效:", Toast.LENGTH_SHORT).show();
			break;
		case 114:
			Toast.makeText(context, "当前版本太低:", Toast.LENGTH_SHORT).show();
			break;
		case 115:
			Toast.makeText(context, "请求的单位已经失效", Toast.LENGTH_SHORT).show();
			break;
		case 116:
			Toast.makeText(context, "该手机号尚未注册", Toast.LENGTH_SHORT).show();
			break;
		case 117:
			Toast.makeText(context, "该名片已被所有者删除", Toast.LENGTH_SHORT).show();
			break;
		case 118:
			Toast.makeText(context, "短信验证码发送失败，请重试", Toast.LENGTH_SHORT).show();
			break;
		case 119:
			Toast.makeText(context, "位置信息不正确，请重新定位", Toast.LENGTH_SHORT).show();
			break;
		case 120:
			Toast.makeText(context, "发布的信息含有非法字符", Toast.LENGTH_SHORT).show();
			break;
		case 202:
			// Shows the same text as case 700, so the user sees one message for two different
			// codes.
			Toast.makeText(context, "手机号已被注册", Toast.LENGTH_SHORT).show();
			break;
		case 203:
			Toast.makeText(context, "添加好友请求已经发送过！", Toast.LENGTH_SHORT).show();
			break;
		case 204:
			Toast.makeText(context, "该名片禁止分享给陌生人", Toast.LENGTH_SHORT).show();
			break;
		case 205:
			Toast.makeText(context, "正在获取验证码，请不要重复请求！", Toast.LENGTH_SHORT).show();
			break;
		case 206:
			Toast.makeText(context, "该名片已收录:", Toast.LENGTH_SHORT).show();
			break;
		case 301:
			// Only this case appends the status code to its text. Because the case already fixes
			// the value, status 301 always yields the format-error message followed by "301".
			Toast.makeText(context, "客户端发送的版本值的格式错误:" + Status, Toast.LENGTH_SHORT).show();
			break;
		case 400:
			Toast.makeText(context, "位置信息不正确:", Toast.LENGTH_SHORT).show();
			break;
		case 405:
			Toast.makeText(context, "当天验证码达到上限:", Toast.LENGTH_SHORT).show();
			break;

		case 600:
			Toast.makeText(context, "搜索引擎出错:", Toast.LENGTH_SHORT).show();
			break;
		case 601:
			Toast.makeText(context, "auth错误的请求", Toast.LENGTH_SHORT).show();
			break;
		case 602:
			Toast.makeText(context, "错误的客户端认证信息", Toast.LENGTH_SHORT).show();
			break;
		case 603:
			// Cases 603 and 608 show identical text, so the user cannot tell them apart from the
			// toast.
			Toast.makeText(context, "账号或密码错误", Toast.LENGTH_SHORT).show();
			break;
		case 604:
			Toast.makeText(context, "没认证", Toast.LENGTH_SHORT).show();
			break;
		case 605:
			// Cases 605 and 606 only report the bad or expired token. Nothing here clears or
			// refreshes it, so recovery is left to the caller.
			Toast.makeText(context, "错误或过期的accesstoken", Toast.LENGTH_SHORT).show();
			break;
		case 606:
			Toast.makeText(context, "错误或过期的refreshtokens", Toast.LENGTH_SHORT).show();
			break;
		case 607:
			Toast.makeText(context, "服务端出现不可预料的错误", Toast.LENGTH_SHORT).show();
			break;
		case 608:
			Toast.makeText(context, "账号或密码错误", Toast.LENGTH_SHORT).show();
			break;
		case 700:
			Toast.makeText(context, "手机号已被注册", Toast.LENGTH_SHORT).show();
			break;
		case 701:
			Toast.makeText(context, "用户名已经存在", Toast.LENGTH_SHORT).show();
			break;
		case 702:
			Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
			break;
		case 703:
			Toast.makeText(context, "注册密码已过期，请重新获取", Toast.LENGTH_SHORT).show();
			break;
		case 775:
			Toast.makeText(context, "发布失败:", Toast.LENGTH_SHORT).show();
			break;
		case 999:
			Toast.makeText(context, "服务器端找不到客户端请求的业务:", Toast.LENGTH_SHORT).show();
			break;
		// 3000 is the only handled code above 999, and it reports a network timeout.
		case 3000:
			Toast.makeText(context, "请求网络超时", Toast.LENGTH_SHORT).show();
			break;
		// Any code without a case ends here and shows no toast. That includes 0 and every negative
		// value other than -1, so passing a success code produces no message.
		default:
			break;
		}
	}

}
