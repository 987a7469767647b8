/*
 * Compound view that inflates divider_by_step into itself and shows a label text and a step text.
 * The XML constructors read both values from the DividerByStep attributes into fields.
 * onFinishInflate then looks up the two TextViews and copies in any value that was set.
 */
package mxb.projects.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mxb.projects.wsagenda.R;

public class  DividerByStep extends LinearLayout {
	
	private String label = null, step = null;
	private TextView labelTv, stepTv;
	
	/**
	 * Built from code, label and step stay null, so the layout's own texts are kept.
	 */
	public DividerByStep(Context c) {
        super(c);
        View.inflate(c, R.layout.divider_by_step, this);
    }
	
	public DividerByStep(Context c, AttributeSet attrs) {
        super(c, attrs);
        View.inflate(c, R.layout.divider_by_step, this);
        
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.DividerByStep);
        // Indices 0 and 1 follow the order of the attributes in the DividerByStep styleable.
        label = a.getString(0);
        step = a.getString(1);
        // Returns the array to the shared pool, so it must not be read after this.
        a.recycle();
        
    }
	
	public DividerByStep(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        View.inflate(c, R.layout.divider_by_step, this);
        TypedArray a = c.obtainStyledAttributes(attrs,  R.styleable.DividerByStep, defStyle, 0);
        label = a.getString(0);
        step = a.getString(1);
        a.recycle();
        
    }
	
	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    labelTv = (TextView) findViewById(R.id.labelTv);
	    stepTv = (TextView) findViewById(R.id.stepTv);
	    // The null checks keep the layout's default text when an attribute is left out of the XML.
	    if (label != null) labelTv.setText(label);
	    if (step != null) stepTv.setText(step);
	}

}
