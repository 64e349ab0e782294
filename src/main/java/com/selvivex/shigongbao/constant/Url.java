package com.selvivex.shigongbao.constant;

//定义静态全局变量
public class Url {


    /**
     * ip地址
     */
    private static final String BASE_IP = "https://api.builder.example:8090";

    /*****************************************************************
     * 用户账号相关
     *****************************************************************/
    /****************************** 登录相关 ****************************************/

    //发送短信验证码
    public static final String SEND_SMS = "/common/sendShortMessage";
    //检验注册的验证码
    public static final String CHECK_REGISTER_CAPTCHA = "/member/valid/code";
    //设置注册密码
    public static final String INIT_REGISTER_PASSWORD = "/member/init/password";
    //短信登录
    public static final String LOGIN_CODE = "/member/validateCodeLogin";
    //密码登录
    public static final String LOGIN_PASSWORD = "/member/passwordLogin";
    //一键登录
    public static final String ONE_KEY_LOGIN = "app/v1/login/quick";
    //微信授权登录
    public static final String LOGIN_WECHAT = "app/v1/login/wechat";

    //发送注册验证码
    public static final String SEND_REGISTER_SMS = "/member/send/valid/code";


    //绑定微信
    public static final String BIND_MOBILE = "app/v1/login/wechat/bind";


    //修改密码
    public static final String CHANGE_PASSWORD = "/member/updatePassword";
    //忘记密码
    public static final String FIND_PASSWORD = "/member/forgotPassword";
    //设置密码

    public static final String SET_PASSWORD = "/member/setPassword";

    /**
     * 获取认证公司列表
     */
    public static final String GET_AUTHORED_COMPANY = "/company/getCompanyList";


    /****************************** 账号相关 ****************************************/
    //上传后台计算的lat，lng
    public static final String UPLOAD_LATNG = "/position/upload";
    //获取用户个人信息
    public static final String GET_USER_INFO = "/member/getPersonalInformation";
    //更新账号信息
    public static final String UPDATE_USER_INFO = "/member/update";
    //获取公司认证状态
    public static final String GET_COMPANY_INFO = "/company/getDetail";
    //上传定位坐标
    public static final String UPLOAD_POSITION = "/position/upload";
    //个人身份实名认证
    public static final String AUTH_PERSONAL = "/member/idCardCheck";
    //app更新
    public static final String APP_UPDATE = "/version/get";
    // 更新当前用户账号设备信息
    public static final String UPLOAD_DEVICE_ID = "/member/account/upload/machine-id";
    /*******************************************************************
     * 发票相关
     ******************************************************************/
    //获取所有发票信息
    public static final String GET_TAX = "/invoice/all/get/";
    //新增发票信息
    public static final String ADD_TAX = "/invoice/add";
    //更新发票信息
    public static final String UPDATE_TAX = "/invoice/update";
    //删除发票信息
    public static final String DELETE_TAX = "/invoice/delete";

    //查询默认的纳税人抬头信息
    public static final String GET_ALLREADY_TAX = "/invoice/get";

    //发票列表查询
    public static final String INVOICE_LIST = "/app/v1/invoice/list";

    //查询发票详情
    public static final String INVOICE_DETAIL = "/app/v1/invoice/detail/{invoiceId}";
    //查询订单列表(开票页面)
    public static final String INVOICE_ORDER_LIST = "/app/v1/invoice/order/list";
    //查询发票抬头列表
    public static final String INVOICE_HEAD_LIST = "/app/v1/invoice/head/list";
    //查询发票抬头详情
    public static final String GET_INVOICE_HEAD_DETAIL = "/app/v1/invoice/head/detail/{invoiceHeadId}";

    //新增发票
    public static final String ADD_INVOICE = "/app/v1/invoice/add";

    //修改发票抬头
    public static final String UPDATE_INVOICE_HEAD = "/app/v1/invoice/head/update";

    //删除发票抬头
    public static final String DELETE_INVOICE_HEAD = "/app/v1/invoice/head/del/{invoiceHeadId}";

    //新增发票抬头
    public static final String ADD_INVOICE_HEAD = "/app/v1/invoice/head/add";

    //修改发票
    public static final String UPDATE_INVOICE = "/app/v1/invoice/update";





    /*****************************************************************
     * 订单相关
     *****************************************************************/
    //订单类型，运输费用，产品单价，
    public static final String GET_ORDER_TYPE = "order/typeInfo";
    //设置默认项目
    public static final String SET_DEFAULT_PROJECT = "/project/updateDefaultStatus";
    //获取默认项目
    public static final String GET_DEFAULT_PROJECT = "/project/getDefault";
    //获取所有的项目列表
    public static final String GET_PROJECTS = "/project/getProjectList";
    //获取所有的订单列表
    public static final String GET_ORDER_LIST = "/order/getOrderList";
    //获取订单金额汇总
    public static final String GET_AMOUNT_SUM = "/order/amount/sum";
    // 下单
    public static final String ADD_ORDER = "/order/add";
    // 获取订单详情
    public static final String GET_ORDER_DETAIL = "/order/getOrderDetail";

    // 获取订单费用
    public static final String GET_TRANSPORT = "/order/transport/fee";

    // 添加项目
    public static final String ADD_PROJECT = "/project/add";
    // 获取器械品
    public static final String GET_CATEGORY = "/category/get";
    // 获取商品列表
    public static final String GOODS_LIST = "/goods/list";

    // 取消订单
    public static final String CANCEL_ORDER = "/order/cancel";

    /*****************************************************************
     * 抵扣券相关
     *****************************************************************/
    public static final String COUPON_LIST = "/coupon/list";


    /*****************************************************************
     * 消息相关
     *****************************************************************/
    //获取首页信息
    public static final String GET_APP_MSG = "/message/getMessages";
    //更新消息已读状态
    public static final String UPDATE_MSG_STATUS = "/message/updateReadStatus";

    /*****************************************************************
     * 地址相关
     *****************************************************************/
    //获取地址列表
    public static final String GET_ADDRESS_LIST = "/address/common/list";
    //增加地址
    public static final String ADD_ADDRESS = "/address/common/add";
    //更新地址
    public static final String CHANG_ADDRESS = "/address/common/update";
    //删除地址
    public static final String DELETE_ADDRESS = "/address/common/delete";

    /*****************************************************************
     * 公司系列
     *****************************************************************/
    //添加公司
    public static final String ADD_COMPANY = "/company/add";



    /*****************************************************************
     * 公告相关
     *****************************************************************/
    //查询首页公告
    public static final String GET_CONFERENCE_INFO = "/conference/get/info";


    /*****************************************************************
     * 绑定设备相关
     *****************************************************************/
    //绑定设备
    public static final String BIND_DEVICE = "/device/associate/add";
    //解绑设备
    public static final String DELETE_DEVICE = "/device/associate/delete";
    //移除设备
    public static final String REMOVE_DEVICE = "/device/associate/remove";
    //获取绑定列表
    public static final String BIND_DEVICE_LIST = "/device/associate/list";
    //获取关联设备实时信息
    public static final String GET_RELEVANCE_INFO = "/device/associate/live/info";

    /*****************************************************************
     * 钱包相关
     *****************************************************************/
    //查询当前账户余额
    public static final String WALLET_BALANCE = "/wallet/balance";
    //可提现金额
    public static final String ALL_CAN_DRAW = "/wallet/withdraw/can/amount";
    //查询服务器服务费
    public static final String QUERY_SERVICE_FEE = "/wallet/rate/fee";
    //微信充值通知后台
    public static final String RECHARGE = "/pay/recharge";
    //微信提现
    public static final String WITH_DRAW = "/wallet/withdraw/add";
    //绑定卡号
    public static final String BIND_BANK_CARD = "/wallet/bankCard/add/confirm";
    //获取卡列表
    public static final String BANK_LIST = "/wallet/bankCard/list/get";
    //删除卡
    public static final String DELETE_BANK = "/wallet/bankCard/status/update";
    //查询卡类型
    public static final String GET_CARD_TYPE = "/wallet/cardBin/get";
    //支付订单信息
    public static final String PAY = "/pay/toPay";
    //发送支付验证码
    public static final String SEND_PAY_CAPTCHA = "/wallet/trade/send/code";
    //获取默认银行卡
    public static final String GET_DEFAULT_BANK = "/wallet/bankCard/default/get";
    //查询支付宝credit字符串
    public static final String GET_PAY_INFO = "/pay/create";
    //查询当前支付宝支付结果
    public static final String QUERY_PAY_STATUS = "/pay/order/status";

    //设置默认银行卡
    public static final String SET_DEFAULT_BANK = "/wallet/bankCard/default/update";
    // 查询钱包费率
    public static final String SERVICE_FREE = "/wallet/rate/fee";
    // 钱包信息展示（包括余额、总收入、总支出、总手续费）
    public static final String WALLET_DETAIL = "/wallet/record/details";
    //发送绑定银行卡验证码
    public static final String SEND_BIND_CARD_CAPTCHA = "/wallet/bankCard/add";
    //绑定手机号预验证
    public static final String WALLET_BIND_PHONE = "/wallet/phoneRealName/bindValidate";
    //钱包获取短信验证码
    public static final String SEND_WALLET_MESSAGE = "/wallet/send/code";

    //确认支付
    public static final String PAY_CONFIRM = "/pay/confirm";

    //添加用户钱包账户
    public static final String ADD_MEMBER = "/wallet/add";

    /*****************************************************************
     * 服务相关
     *****************************************************************/
    //获取服务人员列表
    public static final String GET_SERVICE_LIST = "/member/business";
    //删除服务人员
    public static final String DELETE_SERVICE = "/member/business/del";
    //获取筛选条件+服务人员列表
    public static final String GET_SERVICE_INFO = "/member/provider/info";
    //上传附件
    public static final String UPLOAD_FILE = "/attachment/upload";



    /*****************************************************************
     * 设备相关
     *****************************************************************/
    //获取今日计时信息
    public static final String GET_WORK_INFO = "/conference/work/time/info";
    //获取设备时间明细
    public static final String WORK_TIME = "/conference/temp/device/current/time";
    //获取设备所有者信息
    public static final String GET_DEVICE_OWNER_INFO = "/conference/device/user/info";
    //获取工作日志
    public static final String WORK_RECORD_LIST = "/conference/device/temp/list";
    //获取工作日志详单信息
    public static final String WORK_RECORD_DETAIL = "/conference/device/temp/info";


    /*****************************************************************
     * 系统配置相关
     *****************************************************************/
    //环信获取所有账户信息
    public static final String GET_IM_ACCOUNT = "/member/account/easemob";

    /*****************************************************************
     * 评价相关
     *****************************************************************/
    //查看评论状态
    public static final String CHECK_EVALUATE_STATUS = "/comment/status";
    //增加评价
    public static final String ADD_EVALUATE = "/comment/add";
    //查看评论列表
    public static final String EVALUATE_TAB_LIST = "/comment/message/list";
    //查看评论详情
    public static final String CHECK_EVALUATE = "/comment/info";


    /*****************************************************************
     * 其它
     *****************************************************************/
    //意见反馈
    public static final String FEEDBACK = "/feedback/add";




    /*****************************************************************
     * H5页面
     *****************************************************************/
    //关于我们
    public static final String ABOUT_US = BASE_IP + "/others/aboutUsC";
    //提现规则
    public static final String WITHDRAW_RULE = BASE_IP + "/others/withdrawalRules";
    //社交化h5地址
    public static final String INVITATION = "member/invitation";
    //附加页面
    public static final String ADD_NECESSARY_INFO = BASE_IP + "/afterRegister/";
    //签约
    public static final String WALLET_SIGN = BASE_IP + "/tongLianProtocol/index/";
    // 用户协议
    public static final String USER_PROTOCOL = BASE_IP + "/protocol/customerService";
    // 租赁服务协议
    public static final String LEASE_PROTOCOL = BASE_IP + "/protocol/lease";
    // 隐私协议
    public static final String SECRET_PROTOCOL = BASE_IP + "/protocol/secret";
}
