/*
 * Calls HyreContacts.selectPhoneNumber through the host, answers the contact picker with
 * pickContact, and checks how the promise settles. It resolves with the picked number, or resolves
 * empty when the pick is null, which is how a cancelled pick is modelled here.
 */
package no.obvelor.common.contacts;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.PromiseImpl;

import no.obvelor.common.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsModuleTest {

    @Test
    public void resolvesThePickedContactsNumber() throws Exception {
        ReactHost host = new ReactHost(false);
        host.resume();
        PromiseImpl promise = host.call("HyreContacts", "selectPhoneNumber");
        host.pickContact("+47 912 34 567");
        // The expected text encodes both the kind of settlement and the value, so it fails on a
        // rejection as well as on a wrong number.
        assertEquals("resolve(+47 912 34 567)", host.await(promise, 1000).toString());
    }

    @Test
    public void resolvesEmptyWhenThePickIsCancelled() throws Exception {
        ReactHost host = new ReactHost(false);
        host.resume();
        PromiseImpl promise = host.call("HyreContacts", "selectPhoneNumber");
        host.pickContact(null);
        assertEquals("resolve()", host.await(promise, 1000).toString());
    }
}
