/*
 * Rebuilds the local t_localcontacts table from the system contacts provider and returns its
 * contents as a sorted list. The table is emptied first. Each structured-name row then yields one
 * name-only row with phone type "amalname", plus one row per phone number of the same raw contact.
 * A second MyDB instance reads rows back through fixname() into ClearUpContact objects whose sort
 * key is the name. The list is sorted by sort key, then by name.
 */
package com.ixronix.ClearUp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.ixronix.ContactsPlus.MyDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClearUpUtils {
    /**
     * 获取手机通讯录ClearUpContact list
     *
     * @param context
     * @param filterFlg     是否过滤（未使用）
     * @param sortByCharFlg 是否按首字母排序
     * @return 联系人列表
     */
    public static final List<ClearUpContact> getLocalContactList(Context context, boolean filterFlg, boolean sortByCharFlg) {
        // Filled from the database read-back after the inserts, not directly from the provider
        // cursor.
        List<ClearUpContact> contactList = new ArrayList<ClearUpContact>();
        List<ClearUpContact> sortkeyList = new ArrayList<ClearUpContact>();
        // 得到ContentResolver对象
        ContentResolver cResolver = context.getContentResolver();

        // 查询通讯录中所有的姓名记录
        Cursor cursor = cResolver.query(ContactsContract.Data.CONTENT_URI, null,
                "mimetype='vnd.android.cursor.item/name'", null, null);

        // This connection covers only the clear-and-insert phase and is closed before the
        // read-back connection opens.
        MyDB my = new MyDB(context);
        my.open();
        // 删除数据库t_localcontacts表的所有联系人，后面再从通讯录重新插入全部联系人
        my.clearAll("t_localcontacts");
        if (cursor != null) {
            // 向下移动光标
            while (cursor.moveToNext()) {
                // raw_contact_id links this name row to the phone rows queried below; for the name
                // mimetype, data1 holds the display name.
                String contactId = cursor.getString(cursor
                        .getColumnIndex("raw_contact_id"));
                String name = cursor.getString(cursor
                        .getColumnIndexOrThrow("data1"));
                cursor.getString(cursor
                        .getColumnIndexOrThrow("data3"));

                ClearUpInfo ci = new ClearUpInfo();
                ci.L_HASPHONE = "";
                ci.L_ID = contactId;
                ci.L_NAME = name;
                ci.L_PHONENUMBER = "";
                // The marker "amalname" separates the name-only row from phone rows, which carry
                // the provider's phone type in the same column.
                ci.L_PHONETYPE = "amalname";
                // insertLocalContact returns -1 on failure; a failed insert is just not logged,
                // and the loop carries on with the next contact.
                if (my.insertLocalContact(ci) != -1) {
                    Log.v("insert", "…amalname数据库成功…  ");
                }


                // 查询raw_contact_id为contactId的电话记录
                Cursor phones = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                        "raw_contact_id = " + Integer.parseInt(contactId) + " and mimetype='vnd.android.cursor.item/phone_v2'", null, null);
                // The selection above passes the id through Integer.parseInt, so id "42" becomes
                // raw_contact_id = 42 and a non-numeric id throws NumberFormatException.
                Log.v("phones.getCount", "共" + phones.getCount() + "个 ");
                // 如果此contactId关联了电话
                if (phones.getCount() > 0) {
                    // Each phone row becomes its own table row repeating id and name, so a contact
                    // with two numbers yields three rows counting the name-only one.
                    while (phones.moveToNext()) {
                        String phoneNumber = phones.getString(phones
                                .getColumnIndex("data1"));
                        String phoneType = phones.getString(phones
                                .getColumnIndex("data2"));
                        Log.i("phoneNumber", phoneNumber);
                        Log.i("phoneType", phoneType);

                        ClearUpInfo clearupinfo = new ClearUpInfo();
                        clearupinfo.L_HASPHONE = "";
                        clearupinfo.L_ID = contactId;
                        clearupinfo.L_NAME = name;
                        clearupinfo.L_PHONENUMBER = phoneNumber;
                        clearupinfo.L_PHONETYPE = phoneType;

                        if (my.insertLocalContact(clearupinfo) != -1) {
                            Log.v("insert", "…数据库成功…  ");
                        }

                    }

                }
                // Closing the per-contact cursor inside the loop keeps at most one phones cursor
                // open at a time.
                phones.close();
            }
            cursor.close();
        }

        MyDB.close();

        MyDB me = new MyDB(context);
        MyDB.open();
        Cursor xmC = me.fixname();
        if (xmC != null) {
            while (xmC.moveToNext()) {
                // NAME is looked up by column name, but the number is read by position 1, so the
                // fixname query must keep the number as its second column.
                String xm = xmC.getString(xmC.getColumnIndex("NAME"));
                String number = xmC.getString(1);

                ClearUpContact contact = new ClearUpContact();
                contact.setPhone(number);
                contact.setName(xm);
                // The sort key equals the name, so the comparator's name tie-break rarely matters;
                // "Bob","Alice" sort to Alice, Bob by case-sensitive String.compareTo.
                contact.setSortKey(xm);
                contactList.add(contact);
            }
            xmC.close();
        }
        MyDB.close();

        Comparator<ClearUpContact> comparator = new Comparator<ClearUpContact>() {
            @Override
            public int compare(ClearUpContact lhs, ClearUpContact rhs) {
                if (!lhs.getSortKey().equals(rhs.getSortKey())) {
                    return lhs.getSortKey().compareTo(rhs.getSortKey());
                } else {
                    return lhs.getName().compareTo(rhs.getName());
                }
            }
        };

        // With sortByCharFlg set, sortkeyList entries join the list before sorting; otherwise only
        // the read-back contacts are returned.
        if (sortByCharFlg) {
            contactList.addAll(sortkeyList);
        }
        Collections.sort(contactList, comparator);

        return contactList;
    }
}
