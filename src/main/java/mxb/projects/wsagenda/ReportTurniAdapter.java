/*
 * Shows one ReportTurni per list row as a horizontal bar whose length and percentage label reflect
 * that shift's share of days or minutes. getView inflates or recycles a row and caches its child
 * views and three border colors in a ViewHolder, then hands the item to setRowData. setRowData
 * picks a mode from the report's counters: a day-based mode when no minutes and no pay are
 * recorded, a minute-based mode when total minutes are positive, or a hidden row. It then sizes
 * the bar, paints gradients and builds the percentage and label text.
 */
package mxb.projects.wsagenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.wsagenda.pref.MyPreferences;

public class ReportTurniAdapter extends ArrayAdapter<ReportTurni> {

    @SuppressWarnings("unused")
    private static final String tag = "ReportTurniAdapter";

    /**
     * Caches the row's child views so recycled rows skip findViewById. It also keeps the parsed
     * colors, so each color resource string is parsed once per inflated view rather than once per
     * bind.
     */
    static class ViewHolder {
        RelativeLayout report_layout_row;
        Button report_button_row;
        TextView report_row_percTv;
        TextView report_row_nomeTurnoTv;
        int altColor, strokeColor, strokeDarkColor;
    }

    private Functions F;
    private MyPreferences Pref;
    private Context context;

    private int layoutResourceId;
    private int giorniFerie = 0;
    private int orePermessi = 0;

    /**
     * The yearly holiday days and permit hours are read from preferences once, when the adapter is
     * built, not on every row bind.
     */
    public ReportTurniAdapter(Context context, int layoutResourceId, List<ReportTurni> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;

        F = new Functions(context);
        Pref = new MyPreferences(context);
        giorniFerie = Pref.getSettingGiorniFerieAnno();
        orePermessi = Pref.getSettingOrePermessiAnno();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated only when there is no recycled view. Otherwise the holder stored
        // in the view's tag by an earlier call is reused, so every recycled view must have been
        // produced by this branch.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);
            viewHolder = new ViewHolder();

            // Setup the ViewHolder
            viewHolder.report_layout_row = (RelativeLayout) convertView.findViewById(R.id.report_layout_row);
            viewHolder.report_button_row = (Button) convertView.findViewById(R.id.report_button_row);
            viewHolder.report_row_percTv = (TextView) convertView.findViewById(R.id.report_row_percTv);
            viewHolder.report_row_nomeTurnoTv = (TextView) convertView.findViewById(R.id.report_row_nomeTurnoTv);

            viewHolder.altColor = Color.parseColor(context.getResources().getString(
                    R.color.report_turni_shadow_color));
            viewHolder.strokeColor = Color.parseColor(context.getResources().getString(
                    R.color.button_shape_calendar_day_color));
            viewHolder.strokeDarkColor = Color.parseColor(context.getResources().getString(
                    R.color.button_shape_calendar_day_color_dark));

            // Store the holder with the view.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ReportTurni report = this.getItem(position);
        setRowData(report, viewHolder);

        return convertView;
    }

    public void setRowData(ReportTurni report, ViewHolder viewHolder) {

        int buttonWidth;

        // The track width comes from the screen width. When getOrientation returns 1 it becomes
        // half the screen plus 10, and 40 is then taken off in both cases. For example, a 1080
        // wide screen not in orientation 1 gives 1040, and a 1920 wide screen in orientation 1
        // gives 1920/2+10-40 = 930.
        int screenWidth = DisplayTools.getScreenWidth(context);
        if (DisplayTools.getOrientation(context) == 1) {
            screenWidth = screenWidth / 2 + 10;
        }
        screenWidth = screenWidth - 40;
        buttonWidth = screenWidth;

        float perc_giorni = 100f, perc_minuti = 100f;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // turno_color must be a valid color string.
        int turno_color_int = Color.parseColor(report.turno_color);
        boolean isFreeDays = false;
        boolean emptyRow = false;
        // A row with zero total minutes, zero counted minutes and zero pay is treated as a
        // day-based entry rather than a timed shift.
        if (report.tot_minuti == 0 && report.num_minuti == 0 && report.paga_tot == 0) {
            isFreeDays = true;
        }
        // Each division runs only after its divisor has been checked to be positive. For days:
        // track 1040, max_giorni_turno 20 and num_giorni 5 give a width of 1040/20*5 = 260, and 5
        // of tot_giorni 10 gives 50%. For minutes: track 1040, tot_minuti 600 and num_minuti 150
        // give 260, and the label reads 25%.
        if (isFreeDays && report.tot_giorni > 0 && report.max_giorni_turno > 0) {
            buttonWidth = (int) (((float) screenWidth / report.max_giorni_turno) * report.num_giorni);
            perc_giorni = ((float) report.num_giorni / report.tot_giorni) * 100;
        } else if (report.tot_minuti > 0) {
            buttonWidth = (int) (((float) screenWidth / report.tot_minuti) * report.num_minuti);
            perc_minuti = ((float) report.num_minuti / report.tot_minuti) * 100;
        } else if (isFreeDays) {
            emptyRow = true;
        }

        if (emptyRow) {
            viewHolder.report_layout_row.setVisibility(View.INVISIBLE);
        } else {
            // A recycled row may have been hidden by an earlier bind, so visibility is reset on
            // every bind.
            viewHolder.report_layout_row.setVisibility(View.VISIBLE);

            int colors[] = { viewHolder.altColor, turno_color_int };
            int[] colors_bg;
            // Day-based rows get a gradient from the shift color to a more transparent version of
            // it. Timed rows use the solid shift color at both ends.
            if (isFreeDays && report.tot_giorni > 0 && report.max_giorni_turno > 0) {
                colors_bg = F.getIntGradientsFromStrings(report.turno_color,
                        Functions.setColorTransparency(report.turno_color, "BF"), false);
            } else if (!emptyRow) {
                colors_bg = F.getIntGradients(turno_color_int, turno_color_int, true);
            } else {
                colors_bg = F.getIntGradientsFromStrings("#00000000", "#00000000", true);
            }
            int strokeColor = F.getTextColorForPlainView(viewHolder.strokeColor, viewHolder.strokeDarkColor, true);

            viewHolder.report_layout_row.setBackgroundResource(R.drawable.button_shape_calendar_day);
            Functions.setBackgroundGradient(viewHolder.report_layout_row, colors_bg, 1, strokeColor);

            // The background layout takes the full track width while the button takes buttonWidth,
            // so the button draws as a bar filled to the row's share. A non-day row whose
            // tot_minuti is not positive keeps the full track width.
            ViewGroup.LayoutParams params = viewHolder.report_layout_row.getLayoutParams();
            params.width = screenWidth;
            viewHolder.report_layout_row.setLayoutParams(params);

            viewHolder.report_button_row.setBackgroundResource(R.drawable.button_shape_calendar_day);
            Functions.setBackgroundGradient(viewHolder.report_button_row, colors, 0, strokeColor);
            viewHolder.report_button_row.setText("");

            params = viewHolder.report_button_row.getLayoutParams();
            params.width = buttonWidth;
            viewHolder.report_button_row.setLayoutParams(params);

            // The label follows the same mode test as the width computation, so the percentage
            // shown always matches the bar length. A non-day row with no minute total shows a
            // blank.
            if (isFreeDays && report.tot_giorni > 0 && report.max_giorni_turno > 0) {
                viewHolder.report_row_percTv.setText(Functions.percFormat.format(perc_giorni) + "%");
            } else if (report.tot_minuti > 0) {
                viewHolder.report_row_percTv.setText(Functions.percFormat.format(perc_minuti) + "%");
            } else {
                viewHolder.report_row_percTv.setText(" ");
            }

            if (isFreeDays) {
                viewHolder.report_row_percTv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            } else {
                viewHolder.report_row_percTv.setTextAppearance(context, android.R.style.TextAppearance_Large);
            }
            viewHolder.report_row_percTv.setGravity(Gravity.RIGHT);
            viewHolder.report_row_percTv.setPadding(0, 0, 14, 2);
            viewHolder.report_row_percTv.setTypeface(null, Typeface.BOLD);
            viewHolder.report_row_percTv.setShadowLayer(4, 2, 2, Color.parseColor("#FF000000"));
            viewHolder.report_row_percTv.setTextColor(Color.parseColor("#FFFFFFFF"));

            // Timed rows show the shift name above its day count. Day-based rows show "count name"
            // followed by the R.string.su text and tot_giorni.
            String name = "";
            if (!isFreeDays) {
                name = report.turno_name + "\n" + report.num_giorni + " "
                        + context.getResources().getString(R.string.giorni);
            } else if (!emptyRow) {
                name = report.num_giorni + " " + report.turno_name + " "
                        + context.getResources().getString(R.string.su) + " " + Integer.toString(report.tot_giorni);
            }
            // Hours and pay are appended only when both minute counters are positive, so day-based
            // rows never show a currency amount.
            if (report.num_minuti > 0 && report.tot_minuti > 0) {
                name = name + ": " + DateTimeTools.getOreFromMinuti(report.num_minuti) + ", "
                        + Pref.getSettingCurrency() + " " + Functions.moneyFormat.format(report.paga_tot);
            }
            viewHolder.report_row_nomeTurnoTv.setText(name);

            viewHolder.report_row_nomeTurnoTv.setTextAppearance(context, android.R.style.TextAppearance_Small);
            viewHolder.report_row_nomeTurnoTv.setGravity(Gravity.LEFT);
            viewHolder.report_row_nomeTurnoTv.setPadding(4, 4, 0, 4);
            viewHolder.report_row_nomeTurnoTv.setTextColor(Color.parseColor(F.getTextColorForPlainView(
                    report.turno_color, true)));

        }

    }

}
