/*
 * Row of thirteen margin buttons inflated from control_margin, one green for the chosen margin and
 * the rest gray. The constructor only inflates the layout; init(margin, event) must be called
 * afterwards to colour the buttons and attach listeners. Each click moves the green highlight and
 * passes that button's margin to the ChangeMarginEvent.
 */
package dalrozo.agro.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import dalrozo.agro.R;
import dalrozo.agro.logic.ChangeMarginEvent;

public class MarginView extends LinearLayout {
  protected double margin;
  protected Button selectedButton;
  protected ChangeMarginEvent event;

  public MarginView(Context context) {
    super(context);
    init(context);
  }

  public MarginView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  // metody public
  public void init(double margin, ChangeMarginEvent event) {
    this.margin = margin;
    this.event = event;

    // przyciski marginesu
    findAndInitButton(R.id.btnLeft6, 3);
    findAndInitButton(R.id.btnLeft5, 2.5);
    findAndInitButton(R.id.btnLeft4, 2);
    findAndInitButton(R.id.btnLeft3, 1.5);
    findAndInitButton(R.id.btnLeft2, 1);
    findAndInitButton(R.id.btnLeft1, 0.5);
    findAndInitButton(R.id.btnCenter, 0);
    findAndInitButton(R.id.btnRight1, -0.5);
    findAndInitButton(R.id.btnRight2, -1);
    findAndInitButton(R.id.btnRight3, -1.5);
    findAndInitButton(R.id.btnRight4, -2);
    findAndInitButton(R.id.btnRight5, -2.5);
    findAndInitButton(R.id.btnRight6, -3);
  }

  // metody protected
  protected void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.control_margin, this);
  }

  protected void findAndInitButton(int buttonId, final double buttonMargin) {
    Button button = (Button) findViewById(buttonId);
    // Exact comparison, so margin must equal one of the listed values for a button to start
    // selected.
    if (buttonMargin == margin) {
      button.setBackgroundColor(Color.GREEN); // wybrany
      selectedButton = button;
    } else {
      button.setBackgroundColor(Color.GRAY); // pozostałe
    }
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        selectedButton.setBackgroundColor(Color.GRAY); // poprzednio wybrany wraca do szarego
        selectedButton = (Button) view;
        selectedButton.setBackgroundColor(Color.GREEN);
        event.invoke(buttonMargin);
      }
    });
  }
}
