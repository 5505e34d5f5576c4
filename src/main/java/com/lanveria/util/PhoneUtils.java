/*
 * Keeps a process-wide singleton that loads phone numbers from the contacts provider into a list
 * and a number-to-name map, and opens the SMS composer with a prefilled body. getAllNumbers must
 * run before the getters return anything. The getters hand out the live collections, which the
 * next load clears and refills.
 */
package com.lanveria.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录与短信
 */
public class PhoneUtils {
    private static PhoneUtils instance;

    private final List<String> nameNumbers = new ArrayList<String>();
    private final HashMap<String, String> nameNumberMap = new HashMap<String, String>();

    public static synchronized PhoneUtils getInstance() {
        if (instance == null) {
            instance = new PhoneUtils();
        }
        return instance;
    }

    /**
     * 读取通讯录里的全部号码：getNameNumbers 为号码列表，getNameNumberMap 为号码到姓名
     */
    public synchronized void getAllNumbers(Activity activity) {
        // Both collections are cleared first, so a null cursor leaves them empty rather than
        // stale.
        nameNumbers.clear();
        nameNumberMap.clear();
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                // Numbers are deduplicated by exact string and the first name wins. For example,
                // two contacts sharing one number keep the first contact's name. Null numbers are
                // dropped.
                if (number != null && !nameNumberMap.containsKey(number)) {
                    nameNumbers.add(number);
                    nameNumberMap.put(number, name);
                }
            }
        } finally {
            cursor.close();
        }
    }

    public List<String> getNameNumbers() {
        return nameNumbers;
    }

    public HashMap<String, String> getNameNumberMap() {
        return nameNumberMap;
    }

    /**
     * 打开短信界面，内容已填好
     */
    public void sendMessageToSMS(Activity activity, String message, String number) {
        // No handler check is made, so when no app handles SENDTO the ActivityNotFoundException
        // reaches the caller.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", message);
        activity.startActivity(intent);
    }
}
