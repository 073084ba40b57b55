package taltetia.duowan.com.taltetia.api;

/**
 * describe :调用方需要传入的基础参数
 */
public class CommonParam {
    /**
     * Every field starts as an empty string, so a field never set reads as empty rather than null.
     */
    public String compAppid = "";// 调用方接入的AppId
    public String os = "";// 操作系统
    public String channel = "";// 发包渠道
    public String netType = "";// 网络状态
    public String osVersion = "";// 客户端系统版本
    public String ispType = "";// 运营商
    public String model = "";// 机型
    public String hdid = "";// 设备标识
    public String stype = "";// 业务方　子业务
    public String yyVersion = "";// 版本号
}
