/*
 * Connects the Unity game to the MMPay billing SDK. The constructor creates the SDK with a shared
 * handler, sets up ChargeUtils and sends any pending counts. Pay, called with a 1-based product
 * number, stores the zero-based index in a static field and places the order on the UI thread. On
 * message 1001 the handler uses that same index to record the charge id and tell Unity's
 * SDKManager which product was paid, so Pay must run before its success message arrives. The
 * fields are static, so each new PayClass replaces the SDK, context and ChargeUtils used by both.
 */
package com.Cyvilio.DefendtheCook_1;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Cyvilio.MMPay.MMPay;
import com.android.upgrade.util.Config;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 支付类
 */
public class PayClass {
    private static final String APPID = "YOUR_APP_ID";
    private static final String CHANNEL_FILE = "mmiap.xml";  //计费配置文件名，内有渠道号
    private static MMPay mmpay;
    private static Context mContext;
    private String channelID;
    public static ChargeUtils chargeUtils;
    public static int index;

    /**
     * 支付ID，对应计费ID
     */
    public final static String[] payId = { "1", "2", "3", "4" };
    /**
     * 商品名称。注意与payId的对应关系。
     */
    public final static String[] payName = { "钻石", "小堆钻石", "大堆钻石",
            "巨多钻石" };
    /**
     * 商品价格
     */
    public final static int[] payPrice = {400, 800, 2000, 3000};

    static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only 1001 is handled and it leads to the success path; any other message is ignored.
            switch (msg.what) {
                case 1001:
                    //（次数+=1）保存到properties中
                    chargeUtils.addChargeCountByChargeId(payId[index].length() == 1 ? "00"
                            +payId[index] : "0"
                            + payId[index]);
                    //发送消息给U3D成功
                    UnityPlayer.UnitySendMessage("SDKManager", "PaySuc", String.valueOf(index+1) );
                    System.out.println("支付成功");
                    break;
            }

        }
    };

    /**
     * Returns the cached id if one is set. Otherwise it walks the XML from mmiap.xml and keeps the
     * text of the last channel tag, or null if parsing fails.
     */
    private String LoadChannelID(Context context) {

        if (channelID != null) return channelID;
        String channleStr = getResFileContent(CHANNEL_FILE, context);

        try {
            //获取xml解析工厂
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            //从工厂获取xml解析器
            XmlPullParser parser = factory.newPullParser();
            byte[] data = channleStr.getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            parser.setInput(bais, "utf-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("channel".equals(tag)) {
                            channelID = parser.nextText();
                        }
                        break;

                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            channelID = null;
        } catch (IOException e) {
            channelID = null;
        }
        return channelID;
    }


    /**
     * Looks the file up through the context's class loader and joins its lines with no separators.
     * It returns null if the resource is absent or a read fails.
     */
    private String getResFileContent(String filename, Context context) {
        String Content = null;
        InputStream is = context.getClass().getClassLoader()
                .getResourceAsStream(filename);
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            try {
                while (br.ready()) {
                    line = br.readLine();
                    sb.append(line);
                }
                br.close();
            } catch (IOException e) {
                return Content;
            }
            Content = sb.toString();
        }
        return Content;
    }

    public PayClass(Context ct) {
        mContext = ct;
        mmpay = new MMPay(mContext, mHandler);
        chargeUtils = new ChargeUtils(mContext, Config.GPID);
        chargeUtils.sendChargeInfo();
    }

    /**
     * sid is the 1-based product number, so "2" gives index 1 (payId "2"). The order is run on
     * Unity's current activity UI thread.
     */
    public static void Pay(final String sid) {
        //在UI线程上发起支付
        index = Integer.parseInt(sid) - 1;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()

        {
            public void run() {
                mmpay.order(mContext, index);
            }
        }

        );
    }

}
