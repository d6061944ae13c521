package com.zallania.mobile.antar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.zallania.mobile.Phone;

/** A phone without video capture gets a form that says so, and its exit command quits. */
public class AntarNoCameraTest {
    @Test
    public void withoutVideoCaptureTheFormSaysSoAndExitQuits() throws Exception {
        for (String capture : new String[] {null, "false"}) {
            if (capture == null)
                System.clearProperty("supports.video.capture");
            else
                System.setProperty("supports.video.capture", capture);
            Phone.start(AntarMidlet.class.getName());
            Form form = Phone.waitFor(Form.class, 5000);
            assertEquals("Antar", form.getTitle());
            assertEquals("This device doesn't support video capture.", ((StringItem) form.get(0)).getText());
            assertNull(LevelData.getInstance());
            MIDletBridge.getMIDletAccess().pauseApp(); // a call, then back
            MIDletBridge.getMIDletAccess().startApp();
            assertEquals(1, form.size());
            Phone.command("exit");
            Phone.waitFor(List.class, 5000); // the launcher, once the MIDlet has ended
        }
    }
}
