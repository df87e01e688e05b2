// Stand-in for the MyCard payment SDK's Config (billing): the extra key of the pay screen's answer.
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
    public static final String PaySDK_Result = "PaySDK_Result";
}
