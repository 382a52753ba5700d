/*
 * Lets JavaScript pick a phone number from the device contacts through the system picker and
 * returns it through a promise. selectPhoneNumber stores the promise and starts a pick activity.
 * The module registers as an activity listener, so onActivityResult receives the chosen row, reads
 * its number column and resolves the stored promise. A cancelled pick resolves with an empty
 * string instead of rejecting.
 */
package no.obvelor.common.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ContactsModule extends ReactContextBaseJavaModule implements ActivityEventListener {
   private Promise phoneNumberPromise;
   /**
    * This request code marks results from this module's picker; results for other request codes
    * are ignored.
    */
   public final int PICK_CONTACT = 12321;
   private final ContentResolver contentResolver;

    public ContactsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        contentResolver = getReactApplicationContext().getContentResolver();
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void selectPhoneNumber(Promise promise) {
        // Only one pending pick is kept, so a new call replaces the promise stored by an earlier
        // one.
        phoneNumberPromise = promise;
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        Activity currentActivity = getCurrentActivity();

        // The intent is launched only when some activity can handle picking phone entries.
        if (intent.resolveActivity(currentActivity.getPackageManager()) != null) {
            currentActivity.startActivityForResult(intent, PICK_CONTACT);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int reqCode, int resultCode, Intent data) {
        if(reqCode == PICK_CONTACT) {
            if(resultCode == Activity.RESULT_OK) {
                // The returned URI points at the chosen phone row, so the first row of the query
                // holds the selected number.
                Uri contactData = data.getData();
                Cursor cur = contentResolver.query(contactData, null, null, null, null);
                cur.moveToFirst();
                int idx = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = "";
                if (idx < cur.getColumnCount()) { //to prevent index error
                    number = cur.getString(idx);
                }
                cur.close();
                phoneNumberPromise.resolve(number);
            } else {
                phoneNumberPromise.resolve("");
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {}

    @NonNull
    @Override
    public String getName() {
        return "HyreContacts";
    }
}
