/*
 * Stand-in for the FancyButton library (mehdi.sakout.fancybuttons), which no registry serves: a
 * plain clickable Button that shows its android:text.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
    }
}
