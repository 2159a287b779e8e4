/*
 * Keeps the registration terms as one constant, which the register screen's terms dialog shows and
 * its test compares against.
 */
package com.gartezo.qghlwpt;

/** 注册须知: the registration terms shown in dialog2. */
public class ZuCeXuZhi {
    public static final String XUZHI = "注册须知\n\n"
            + "一、用户应当使用真实身份信息注册，并对所填信息的真实性负责。\n"
            + "二、用户应妥善保管账号和密码，因用户保管不善造成的损失由用户自行承担。\n"
            + "三、我们依法保护用户的个人信息，未经用户同意不向第三方提供。\n"
            + "四、用户不得利用本账号从事违反法律法规的活动。\n"
            + "五、勾选条款并完成注册，即表示您已阅读并同意以上须知。";
}
