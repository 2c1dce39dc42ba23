/*
 * A scrollable list of aspect-ratio labels that reports the tapped choice to a single
 * OnRatioClickListener and keeps one label highlighted. Every constructor inflates the layout into
 * the view itself and makes this view the click handler of each label. onClick maps the tapped
 * label's id to a listener call. Original and Custom have their own callbacks, and every other
 * label becomes an integer width and height pair. Custom starts highlighted without any callback
 * firing, so the host must set a matching starting mode itself.
 */
package vn.dravatra.background.removebg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cutewallpapersstudio.man.photo.editor.R;

public class CropRatioView extends ScrollView implements View.OnClickListener {
    private TextView tvOriginal;
    private TextView tvCustom;
    private TextView tv1To1;
    private TextView tv3To2;
    private TextView tv4To3;
    private TextView tv5To3;
    private TextView tv5To4;
    private TextView tv6To4;
    private TextView tv6To5;
    private TextView tv7To5;
    private TextView tv14To11;
    private TextView tv16To9;
    private TextView tv16To10;
    private TextView tv235To1;
    /**
     * Only one listener is kept, and a later set replaces it. Until one is set, taps do nothing at
     * all, not even a highlight change.
     */
    private OnRatioClickListener ratioClickListener;
    /**
     * The label currently drawn in the accent color; onClick repaints it black before choosing the
     * next one.
     */
    private TextView selectedTextView;

    /**
     * Callbacks for the three kinds of choice. onRatioSelected receives the ratio as two whole
     * numbers, not reduced, for example 16 and 10 rather than 8 and 5.
     */
    public interface OnRatioClickListener {
        void onOriginalRatioSelected();

        void onRatioSelected(int width, int height);

        void onCustomRatioSelected();

    }

    public CropRatioView(Context context) {
        super(context);
        initLayout(context);
    }

    public CropRatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public CropRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    /**
     * All three constructors end here, so the labels exist and are wired however the view is
     * created. The layout is attached to this ScrollView, so findViewById in findViews searches
     * it.
     */
    private void initLayout(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.view_crop_rate, this, true);
        }
        findViews();
        setClickListeners();

        selectedTextView = tvCustom;
        // Custom is highlighted at start to match a free-form crop. No listener call is made here,
        // since none can have been set while the constructor runs.
        selectedTextView.setTextColor(getResources().getColor(com.darsh.multipleimageselect.R.color.colorPrimary));
    }

    private void findViews() {
        tvOriginal = findViewById(R.id.tvOriginal);
        tvCustom = findViewById(R.id.tvCustom);
        tv1To1 = findViewById(R.id.tv1_1);
        tv3To2 = findViewById(R.id.tv3_2);
        tv4To3 = findViewById(R.id.tv4_3);
        tv5To3 = findViewById(R.id.tv5_3);
        tv5To4 = findViewById(R.id.tv5_4);
        tv6To4 = findViewById(R.id.tv6_4);
        tv6To5 = findViewById(R.id.tv6_5);
        tv7To5 = findViewById(R.id.tv7_5);
        tv14To11 = findViewById(R.id.tv14_11);
        tv16To9 = findViewById(R.id.tv16_9);
        tv16To10 = findViewById(R.id.tv16_10);
        tv235To1 = findViewById(R.id.tv235_1);

    }

    /**
     * Every label routes to this view's onClick. Adding a label needs a line here, a field, a
     * lookup in findViews and a case in onClick.
     */
    private void setClickListeners() {
        tvOriginal.setOnClickListener(this);
        tvCustom.setOnClickListener(this);

        tv1To1.setOnClickListener(this);
        tv3To2.setOnClickListener(this);
        tv4To3.setOnClickListener(this);
        tv5To3.setOnClickListener(this);
        tv5To4.setOnClickListener(this);
        tv6To4.setOnClickListener(this);
        tv6To5.setOnClickListener(this);
        tv7To5.setOnClickListener(this);

        tv14To11.setOnClickListener(this);
        tv16To9.setOnClickListener(this);

        tv16To10.setOnClickListener(this);
        tv235To1.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (ratioClickListener != null) {
            if (selectedTextView != null) {
                selectedTextView.setTextColor(getResources().getColor(android.R.color.black));
            }
            // The id decides both the callback and the new highlight. An id with no case leaves
            // selectedTextView on the previous label, which is then simply repainted in the accent
            // color.
            switch (view.getId()) {
                case R.id.tvOriginal:
                    ratioClickListener.onOriginalRatioSelected();
                    selectedTextView = tvOriginal;
                    break;
                case R.id.tvCustom:
                    ratioClickListener.onCustomRatioSelected();
                    selectedTextView = tvCustom;
                    break;
                case R.id.tv1_1:
                    ratioClickListener.onRatioSelected(1, 1);
                    selectedTextView = tv1To1;
                    break;
                case R.id.tv3_2:
                    ratioClickListener.onRatioSelected(3, 2);
                    selectedTextView = tv3To2;
                    break;
                case R.id.tv4_3:
                    ratioClickListener.onRatioSelected(4, 3);
                    selectedTextView = tv4To3;
                    break;
                case R.id.tv5_3:
                    ratioClickListener.onRatioSelected(5, 3);
                    selectedTextView = tv5To3;
                    break;
                case R.id.tv5_4:
                    ratioClickListener.onRatioSelected(5, 4);
                    selectedTextView = tv5To4;
                    break;
                case R.id.tv6_4:
                    // 6:4 reduces to 3:2 but is passed as given, so the crop frame comes out the
                    // same as for the 3:2 choice.
                    ratioClickListener.onRatioSelected(6, 4);
                    selectedTextView = tv6To4;
                    break;
                case R.id.tv6_5:
                    ratioClickListener.onRatioSelected(6, 5);
                    selectedTextView = tv6To5;
                    break;
                case R.id.tv7_5:
                    ratioClickListener.onRatioSelected(7, 5);
                    selectedTextView = tv7To5;
                    break;
                case R.id.tv14_11:
                    ratioClickListener.onRatioSelected(14, 11);
                    selectedTextView = tv14To11;
                    break;
                case R.id.tv16_9:
                    ratioClickListener.onRatioSelected(16, 9);
                    selectedTextView = tv16To9;
                    break;
                case R.id.tv16_10:
                    ratioClickListener.onRatioSelected(16, 10);
                    selectedTextView = tv16To10;
                    break;
                case R.id.tv235_1:
                    // 2.35:1 cannot be given as whole numbers, so it is scaled by 100 to 235:100.
                    ratioClickListener.onRatioSelected(235, 100);
                    selectedTextView = tv235To1;
                    break;

            }
            selectedTextView.setTextColor(getResources().getColor(com.darsh.multipleimageselect.R.color.colorPrimary));

        }
    }

    /**
     * Can be called again to swap listeners, or with null to make taps do nothing.
     */
    public void setOnRatioClickListener(OnRatioClickListener onRatioClickListener) {
        this.ratioClickListener = onRatioClickListener;
    }
}
