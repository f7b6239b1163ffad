/*
 * Stand-in for the ACProgressFlower dialog of the ACProgress library, which no registry here
 * serves: a plain dialog that shows its text. The builder keeps only the text; the other options
 * shape the real library's petals.
 */
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class ACProgressFlower extends Dialog {

    private ACProgressFlower(Context context, String text) {
        super(context);
        TextView textView = new TextView(context);
        textView.setPadding(48, 48, 48, 48);
        textView.setText(text);
        setContentView(textView);
        setCancelable(false);
    }

    public static class Builder {
        private final Context context;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder direction(int direction) {
            return this;
        }

        public Builder themeColor(int color) {
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder petalThickness(int thickness) {
            return this;
        }

        public Builder fadeColor(int color) {
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(context, text);
        }
    }
}
