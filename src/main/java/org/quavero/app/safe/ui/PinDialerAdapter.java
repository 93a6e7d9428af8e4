/*
 * Supplies the twelve cells of a phone-style PIN keypad to a grid: positions 0 to 8 show digits 1
 * to 9, position 10 shows 0, and positions 9 and 11 are invisible spacers. Each cell stores its
 * position as a tag, and a click turns that back into a digit and passes it to PinDialerListener.
 * showWhiteTheme flips one flag and asks the grid to rebind, which recolors every cell.
 */
package org.quavero.app.safe.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.quavero.app.safe.R;

public class PinDialerAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private PinDialerListener pinDialerListener;
    private boolean isToShowWhiteTheme;

    public PinDialerAdapter(PinDialerListener pinDialerListener) {
        this.pinDialerListener = pinDialerListener;
    }

    @Override
    public int getCount() {
        // Fixed count; the keypad has no backing data, so getItem and getItemId below return
        // placeholders.
        return 12;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The constructor receives no Context, so the first bind takes it from the parent and
        // keeps it for the colors, drawables and strings used later.
        if (inflater == null) {
            context = parent.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Reuses a recycled cell when the grid offers one, which is why colors, texts and the tag
        // are set again on every bind below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pin_dialer_item, parent, false);
        }

        TextView pinNo = convertView.findViewById(R.id.txt_pin_no);
        TextView pinText = convertView.findViewById(R.id.txt_pin_txt);
        LinearLayout linearLayout = convertView.findViewById(R.id.linear_parent);
        if (isToShowWhiteTheme) {
            pinNo.setTextColor(context.getResources().getColor(R.color.white));
            pinText.setTextColor(context.getResources().getColor(R.color.white));
            linearLayout.setBackground(context.getResources().getDrawable(R.drawable.circle_hollow_white_thick));
        } else {
            pinNo.setTextColor(context.getResources().getColor(R.color.dialer_btn_grey));
            pinText.setTextColor(context.getResources().getColor(R.color.input_text_color));
            linearLayout.setBackground(context.getResources().getDrawable(R.drawable.dialer_circle));
        }

        convertView.setTag(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the cell position: position 10 dials 0, and every other position
                // dials position plus one, e.g. the cell at 4 sends 5.
                int pinNumber = (Integer) v.getTag();
                switch (pinNumber) {
                    case 10:
                        pinNumber = 0;
                        break;
                    default:
                        pinNumber = pinNumber + 1;
                        break;
                }
                pinDialerListener.onDialPin(pinNumber);
            }
        });
        // Position 0 (digit 1) and position 10 (digit 0) hide the letters row; the others show it,
        // filled by setAlphabets.
        if (position == 10) {
            pinNo.setText("0");
            pinText.setVisibility(View.GONE);
        } else {
            pinNo.setText(position + 1 + "");
            if (position == 0) {
                pinText.setVisibility(View.GONE);
            } else {
                pinText.setVisibility(View.VISIBLE);
            }
        }
        setAlphabets(pinText, position);

        if (position == 9 || position == 11) {
           convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private void setAlphabets(TextView textView, int position) {
        // Letter strings exist only for positions 1 to 8, that is digits 2 to 9; other positions
        // leave the text untouched.
        switch (position) {
            case 1:
                textView.setText(context.getString(R.string.abc));
                break;
            case 2:
                textView.setText(context.getString(R.string.def));
                break;
            case 3:
                textView.setText(context.getString(R.string.ghi));
                break;
            case 4:
                textView.setText(context.getString(R.string.jkl));
                break;
            case 5:
                textView.setText(context.getString(R.string.mno));
                break;
            case 6:
                textView.setText(context.getString(R.string.pqrs));
                break;
            case 7:
                textView.setText(context.getString(R.string.tuv));
                break;
            case 8:
                textView.setText(context.getString(R.string.WXYZ));
                break;
        }
    }

    public void setPinDialerListener(PinDialerListener pinDialerListener) {
        this.pinDialerListener = pinDialerListener;
    }


    public void showWhiteTheme() {
        isToShowWhiteTheme = true;
        // Rebinding is needed because colors are chosen in getView, not stored per cell.
        notifyDataSetChanged();
    }
}
