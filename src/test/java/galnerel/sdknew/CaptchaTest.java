/*
 * Loads the sample configuration into the shared Data.control, opens the captcha screen and reads
 * the code it shows. It then submits an empty answer, a wrong answer and the code in lower case,
 * expecting a toast, no next screen, and finally MainActivity.
 */
package galnerel.sdknew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdevo.tips.mod.MainActivity;
import com.ixdevo.tips.mod.R;

import galnerel.sdknew.control.Control;
import galnerel.sdknew.utils.Data;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {
    @Test
    public void rightCodeInAnyCaseOpensMainWrongOrEmptyAsksAgain() {
        // The activity reads Data.control, which is static, so it has to be set before the screen
        // is built.
        Data.control = new Gson().fromJson(StandInServer.CONFIG, Control.class);
        CapcayActivity captcha = Robolectric.buildActivity(CapcayActivity.class).setup().get();
        String code = ((TextView) captcha.findViewById(R.id.txtCapcay)).getText().toString();
        EditText answer = captcha.findViewById(R.id.edtCapcay);

        answer.setText("");
        captcha.findViewById(R.id.btnEnter).performClick();
        assertEquals("Wrong, try again", ShadowToast.getTextOfLatestToast());
        // A code with an extra character is refused as well.
        answer.setText(code + "x");
        captcha.findViewById(R.id.btnEnter).performClick();
        assertEquals(null, shadowOf(captcha).getNextStartedActivity());

        // The lower-case code is accepted, so the comparison ignores case.
        answer.setText(code.toLowerCase());
        captcha.findViewById(R.id.btnEnter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(captcha).getNextStartedActivity().getComponent().getClassName());
    }
}
