/*
 * Holds app-wide constants: server endpoint URLs, each made by appending a fixed path to one of
 * four base-host constants, plus a shared mutable city list, the external storage root path and a
 * short tag. Every URL field is a final String built only from constant expressions, so Java
 * inlines its value into the classes that read it, and those classes must be recompiled when a
 * value changes. SD_PATH is the exception: it calls Environment during class initialization, so it
 * is computed once, the first time Constants is used, and is not inlined.
 */
package com.evnonor.bsyq.tool;

import android.os.Environment;

import com.evnonor.bsyq.model.CityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Some endpoint fields resolve to identical URLs, such as GetShopInformation and StoreInformation,
 * Push and Notice, and UpdateSubUser and UpSubUser; changing one field of such a pair does not
 * change the other.
 */
public class Constants {

    /**
     * Not final and backed by a plain ArrayList: it starts empty, every reader shares the same
     * instance, and any code can add to it or replace the reference.
     */
    public static List<CityBean> CITY_LIST = new ArrayList<>();

    /**
     * JMZG and JMZG1 hold the same host, and so do JMZG3 and JMZG5. Endpoints are split among the
     * four names, so giving one name a new host moves only the endpoints built on that name, even
     * though each pair currently points at the same server.
     */
    public static final String JMZG = "https://www.service-a.example";
    public static final String JMZG1 = "https://www.service-a.example";
    /**
     * Most /api/services/app and TokenAuth paths are built on JMZG. The SMSLog endpoints and
     * GetSpreadActivit are built on JMZG1. The mall order, salesman, product, BindWx and
     * user-center endpoints are built on JMZG5. The image path JMZ4 and the Latest product list
     * are built on JMZG3.
     */
    public static final String JMZG5 = "https://common.service-b.example";
    public static final String JMZG3 = "https://common.service-b.example";
    /**
     * homeShareData, provider and products are built on JMZG3 directly, not through the PublicJMZG
     * alias below.
     */
    public static final String homeShareData = JMZG3 + "/homeShareData.json";
    public static final String provider = JMZG3 + "/api/app/auth/provider";
    public static final String products = JMZG3 + "/mall/search/product";
    /**
     * Equal in value to JMZG3; because both are inlined constants, callers using this alias pick
     * up a change to JMZG3 only when they are recompiled.
     */
    public static final String PublicJMZG = JMZG3;

    /**
     * 登录接口
     */
    public static final String Login = JMZG + "/api/TokenAuth/Authenticate";

    /**
     * 微信账号登录
     */
    public static final String WeixinAuthenticate = JMZG + "/api/TokenAuth/WeixinAuthenticate";

    /**
     * 子账号登录
     */
    public static final String ChildLogin = JMZG + "/api/TokenAuth/SubUserAuthenticate";


    /**
     * 获取轮播图
     */
    public static final String GetCarousel = JMZG + "/api/services/app/LandingPage/GetCarousel";
    /**
     * 图片访问路径
     */
    public static final String JMZ4 = JMZG3 + "/jmz-puhuimall";

    /**
     * room is a plain .txt resource on the JMZG1 host rather than an API path.
     */
    public static final String room = JMZG1 + "/client/room.txt";

    /**
     * 用户注册接口url
     */
    public static final String Register = JMZG + "/api/services/app/NormalUserMember/RegisterNormalUser";

    /**
     * 创接意愿接口url
     */
    public static final String CreateContinueActivity = JMZG + "/api/services/app/NormalUserMember/CreateContinueActivity";

    /**
     * 落地页活动
     */
    public static final String LandingPage = JMZG + "/api/services/app/LandingPage/StartActivity";

    /**
     * 获取所有接力代码
     */
    public static final String ActivityID = JMZG + "/api/services/app/LandingPage/GetAllActivityByShopId";

    /**
     * 首页
     */
    public static final String HomeIndex = JMZG + "/api/services/app/LandingPage/Index";
    /**
     * 获取更多列表
     */
    public static final String GetMoreList = JMZG + "/api/services/app/LandingPage/GetMoreList";

    /**
     * 优惠券兑换
     */
    public static final String Exchange = JMZG + "/api/services/app/Exchange/Exchange";

    /**
     * 优惠券详情
     */
    public static final String GetTicketBefore = JMZG + "/api/services/app/Exchange/GetTicketBeforeExchange";

    /**
     * 找优惠（推荐列表）
     */
    public static final String RecommendList = JMZG + "/api/services/app/LandingPage/RecommendList";

    /**
     * 开屏页面请求数据
     */
    public static final String GetOpen = JMZG+"/api/services/app/OpenScreenAdvertsing/GetOpenScreenAd";


    /**
     * 发送短信验证码url
     */
    public static final String Getsms = JMZG + "/api/services/app/Member/SendVcode";

    /**
     * 普通用户重置密码
     */
    public static final String ChangPass = JMZG + "/api/services/app/Member/UpdatePassword";

    /**
     * 获取首页推荐活动列表
     */
    public static final String ChoicenessList = JMZG + "/api/services/app/LandingPage/ChoicenessList";

    /**
     * 修改用户信息
     */
    public static final String Updata = JMZG + "/api/services/app/NormalUserMember/UpdateBasicInfo";

    /**
     * 图片上传接口
     */
    public static final String UploadFile = JMZG + "/api/services/app/Picture/Upload";

    /**
     * 图片上传接口
     */
    public static final String UploadBase = JMZG + "/api/services/app/Picture/UploadBase64";

    /**
     * 跟新完微信用户信息更新用户名和密码
     */
    public static final String ForWexinUser = JMZG + "/api/TokenAuth/UpdateUsernameAndPasswordForWexinUser";

    /**
     * 微信解绑手机号
     */
    public static final String UnBindWeixin = JMZG + "/api/services/app/NormalUserMember/UnBindWeixin";

    /**
     * 微信绑定手机号
     */
    public static final String BindWexin = JMZG + "/api/TokenAuth/BindWexin";
    /**
     * 微信换绑新号
     */
    public static final String ChangeBindWexin = JMZG+ "/api/TokenAuth/ChangeBindWexin";

    /**
     * 查看更多中奖接力
     */
    public static final String GetMyRewardActivityList = JMZG + "/api/services/app/NormalUserMember/GetMyRewardActivityList";

    /**
     * 查看当前正在进行的活动
     */
    public static final String Continue = JMZG + "/api/services/app/NormalUserMember/ContinueActivityList";

    /**
     * 获取个人信息
     */
    public static final String GetUser = JMZG + "/api/services/app/NormalUserMember/GetBasicInfo";

    /**
     * 获取个人信息
     */
    public static final String GetUserMessage = JMZG5 + "/ucenter/api/users/me";

    /**
     * 获取分享的活动
     */
    public static final String GetShareActivity = JMZG + "/api/services/app/NormalUserMember/GetShareActivity";

    /**
     * 获取店铺信息
     */
    public static final String GetShopInformation = JMZG + "/api/services/app/LandingPage/GetShopInformation";

    /**
     * 获取店铺信息
     */
    public static final String StoreInformation = JMZG + "/api/services/app/LandingPage/GetShopInformation";

    /**
     * 获取运营系数
     */
    public static final String GetVitalCoefficients = JMZG + "/api/services/app/LandingPage/GetVitalCoefficients";

    /**
     * 浏览记录
     */
    public static final String History = JMZG + "/api/services/app/NormalUserMember/BrowserHistory";

    /**
     * 微信获取二维码图片
     */
    public static final String GetWxQrCode = JMZG + "/api/services/app/Activity/GetWxQrCodeOfActivityDetailPage";
    /**
     * 获取二维码Base64
     */
    public static final String GetQrCodeBase64 = JMZG + "/api/services/app/LandingPage/GetQrCodeBase64";
    /**
     * postAndroidAppVersion
     */
    public static final String GetAndroidAppVersion = JMZG + "/api/services/app/AppVersion/GetAndroidAppVersion";
    /**
     * 分享的接力
     */
    public static final String Create = JMZG + "/api/services/app/ShareUrl/Create";
    /**
     * 服务到期优惠券
     */
    public static final String GetConpons = JMZG + "/api/services/app/VipService/GetConpons";


    /**
     * 开通服务
     */
    public static final String Open = JMZG + "/api/services/app/VipService/Open";

    /**
     * 修改手机号
     */
    public static final String UpdatePhone = JMZG + "/api/services/app/Member/UpdatePhone";

    /**
     * 注销
     */
    public static final String Close = JMZG + "/api/services/app/Member/Close";

    /**
     * "普通用户手机号是否已注册"
     */
    public static final String NormalUserIsValid = JMZG + "/api/services/app/Member/PhoneForNormalUserIsValid";

    /**
     * "小老板手机号是否已注册"
     */
    public static final String ManagerAborigineIsValid = JMZG + "/api/services/app/Member/PhoneForManagerAborigineIsValid";

    /**
     * 推广活动统计
     */
    public static final String Statistics = JMZG + "/api/services/app/Activity/GetSpreadActivityStatistics";

    /**
     * 获取优惠券列表
     */
    public static final String Coupon = JMZG + "/api/services/app/NormalUserMember/Coupon";

    /**
     * 获取最新商品
     */
    public static final String Latest = JMZG3 + "/mall/app/gm/product/latest";


    /**
     * 获取收藏列表
     */
    public static final String GetAll = JMZG + "/api/services/app/Favorite/GetAll";

    /**
     * 收藏店铺
     */
    public static final String GetShop = JMZG + "/api/services/app/Favorite/GetShop";


    /**
     * 收藏
     */
    public static final String Collection = JMZG + "/api/services/app/Favorite/Create";

    /**
     * 取消
     */
    public static final String Remove = JMZG + "/api/services/app/Favorite/Remove";

    /**
     * 分享活动
     */
    public static final String GetSpreadActivit = JMZG1 + "/api/services/app/Favorite/GetSpreadActivity";

    /**
     * 消息
     */
    public static final String Push = JMZG1 + "/api/services/app/SMSLog/GetUserMessageHistory";
    /**
     * 短信推送消息历史记录
     */
    public static final String Notice = JMZG1 + "/api/services/app/SMSLog/GetUserMessageHistory";

    /**
     * 短信推送商户消息历史记录
     */
    public static final String ShopNotice = JMZG1 + "/api/services/app/SMSLog/GetShopMessageHistory";

    /**
     * 注册个个推
     */
    public static final String RegisterUserToPush = JMZG1 + "/api/services/app/SMSLog/RegisterUserToPush";

    /**
     * 业务员身份
     */
    public static final String Identity = JMZG5 + "/mall/app/salesman/identity";

    /**
     * 业务员
     */
    public static final String Salesman = JMZG5 + "/mall/app/salesman";

    /**
     * 订单
     */
    public static final String Getorder = JMZG5 + "/mall/app/order";


    /**
     * 获取支付返回结果
     */
    public static final String PayResult = JMZG5 + "/mall/app/order/pay/result";
    /**
     * 获取商品列表
     */
    public static final String GetProducts = JMZG5 + "/mall/app/products";


    /**
     * ShopManagerUserAuthenticate
     */
    public static final String ShopManagerUser = JMZG + "/api/TokenAuth/ShopManagerUserAuthenticate";

    /**
     * 小老板补录信息
     */
    public static final String UpdateBasicInfo = JMZG + "/api/services/app/ShopManagerMember/UpdateBasicInfo";
    /**
     * 获取所有小老板
     */
    public static final String ShopManagerGetAll = JMZG + "/api/services/app/ShopManager/GetAll";
    /**
     * 获取所有子账号
     */
    public static final String GetAllSubUser = JMZG + "/api/services/app/ShopManagerMember/GetAllSubUser";
    /**
     * 创建子账号账号
     */
    public static final String RegisterSubUser = JMZG + "/api/services/app/ShopManagerMember/RegisterSubUser";

    /**
     * 修改子账号账号
     */
    public static final String UpdateSubUser = JMZG + "/api/services/app/ShopManagerMember/UpdateSubUser";

    /**
     * 修改子账号账号
     */
    public static final String UpSubUser = JMZG + "/api/services/app/ShopManagerMember/UpdateSubUser";

    /**
     * 获取我是小老板
     */
    public static final String GetBasicInfo = JMZG + "/api/services/app/ShopManagerMember/GetBasicInfo";

    /**
     * 删除子账号
     */
    public static final String DeleteSubUser = JMZG + "/api/services/app/ShopManagerMember/DeleteSubUser";

    /**
     * 实体本地小老板注册，升级小老板
     */
    public static final String RegisterAborigineUser = JMZG + "/api/services/app/ShopManagerMember/RegisterAborigineUser";

    /**
     * 增加广告浏览量
     */
    public static final String IncreaseBrowsing = JMZG + "/api/services/app/AdFrontEnd/IncreaseBrowsing";

    /**
     * 按照广告位置取广告
     */
    public static final String GetAdByPositionName = JMZG + "/api/services/app/AdFrontEnd/GetAdByPositionName";

    /**
     * 首页查找接口
     */
    public static final String IndexSearch = JMZG + "/api/services/app/LandingPage/IndexSearch";

    /**
     * 绑定微信
     */
    public static final String BindWx = JMZG5+ "/mall/app/salesman/bind/wx";

    /**
     * 获取分类标签
     */
    public static final String TradeCategory = JMZG + "/api/services/app/Category/TradeCategory";

    /**
     * SD卡根目录
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * A plain tag string with no host prefix.
     */
    public static final String BSYQ = "BSYQ";

}
