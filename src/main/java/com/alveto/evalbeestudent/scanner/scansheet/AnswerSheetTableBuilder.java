/*
 * Turns a list of answers into the row views of a table, building the rows off the UI thread and
 * then putting them into the given container. The constructor keeps its arguments and at once
 * starts RowLoadTask. The task shows a non-cancelable progress dialog and fills rowViews in
 * doInBackground. Back on the UI thread, it replaces the container's children with those rows and
 * closes the dialog. With both sheet dimensions and page bitmaps, each answer gets a grey divider,
 * the bubble views from its page image and an option grid; without them it gets only the option
 * grid.
 */
package com.alveto.evalbeestudent.scanner.scansheet;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.scanner.models.AnswerOption;
import com.alveto.evalbeestudent.scanner.models.AnswerValue;
import com.alveto.evalbeestudent.scanner.models.BubblePointCalculator;
import com.alveto.evalbeestudent.scanner.models.SheetDimension;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;

import java.util.ArrayList;

import unnamed.AnswerBubbleBuilder;
import unnamed.AppUtils;

public class AnswerSheetTableBuilder {
	public ArrayList<AnswerValue> answerValues;
	/**
	 * Filled afresh by each build and read in onPostExecute; it stays null until a task has built
	 * it.
	 */
	public ArrayList<LinearLayout> rowViews;
	public ArrayList<Bitmap> pageBitmaps;
	public AnswerOptionGrid.OnOptionChangeListener optionChangeListener;
	public ArrayList<SheetDimension> sheetDimensions;
	public SheetTemplate2 template;
	public TableLayout container;
	public Context context;

	public AnswerSheetTableBuilder(Context context, TableLayout container, ArrayList<AnswerValue> answerValues,
                                   AnswerOptionGrid.OnOptionChangeListener optionChangeListener, SheetTemplate2 template, ArrayList<SheetDimension> sheetDimensions,
                                   ArrayList<Bitmap> pageBitmaps) {
		this.answerValues = answerValues;
		this.pageBitmaps = pageBitmaps;
		this.optionChangeListener = optionChangeListener;
		this.sheetDimensions = sheetDimensions;
		this.template = template;
		this.container = container;
		this.context = context;
		// Started last so that every field the task reads is set first; each new builder starts
		// its own load.
		new RowLoadTask().execute();
	}

	public class RowLoadTask extends AsyncTask<Void, Void, Void> {
		public ProgressDialog progressDialog;

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		public Void doInBackground(Void... params) {
			// Both lists are needed because buildSheetRows indexes each of them by the answer's
			// page index.
			if (sheetDimensions != null && pageBitmaps != null) {
				buildSheetRows();
			} else {
				buildFallbackRows();
			}
			return null;
		}

		public final void buildSheetRows() {
			// One calculator per sheet dimension, so position i in calculators, sheetDimensions
			// and pageBitmaps must all describe page i.
			ArrayList<BubblePointCalculator> calculators = new ArrayList<BubblePointCalculator>();
			for (SheetDimension sheetDimension : sheetDimensions) {
				calculators.add(new BubblePointCalculator(sheetDimension));
			}
			ArrayList<AnswerOption> answerOptions = template.getAnswerOptions();
			rowViews = new ArrayList<LinearLayout>();
			// A single LayoutParams with 15 dp side margins is shared by every divider row.
			TableLayout.LayoutParams p = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
			p.setMargins(AppUtils.dpToPx(15, context), 0, AppUtils.dpToPx(15, context), 0);
			for (AnswerValue answerValue : answerValues) {
				LinearLayout border = new LinearLayout(context);
				border.setMinimumHeight(2);
				border.setLayoutParams(p);
				border.setBackgroundColor(context.getResources().getColor(R.color.colorLightGrey));
				rowViews.add(border);
				// The answer's question number is used directly as an index into the template's
				// options: question 3 reads element 3, and that element's pageIndex picks both the
				// calculator and the bitmap. A number past the end throws inside the background
				// step.
				int pageIndex = answerOptions.get(answerValue.getQuestionNumber()).pageIndex;
				AnswerBubbleBuilder answerBubbleBuilder = new AnswerBubbleBuilder(context,
						answerValue, template,
						calculators.get(pageIndex), pageBitmaps.get(pageIndex));
				ArrayList<LinearLayout> views = answerBubbleBuilder.getOptionViews();
				for (LinearLayout view : views) {
					rowViews.add(view);
				}
				AnswerOptionGrid answerOptionGrid = new AnswerOptionGrid(context,
						answerValue, null, optionChangeListener, template.getLabelProfile());
				for (LinearLayout row : answerOptionGrid.getRows()) {
					rowViews.add(row);
				}
			}
		}

		public final void buildFallbackRows() {
			rowViews = new ArrayList<LinearLayout>();
			for (AnswerValue answerValue : answerValues) {
				AnswerOptionGrid answerOptionGrid = new AnswerOptionGrid(context,
						answerValue, null, optionChangeListener, template.getLabelProfile());
				for (LinearLayout row : answerOptionGrid.getRows()) {
					rowViews.add(row);
				}
			}
		}

		@Override
		public void onPostExecute(Void unused) {
			// Clearing first means a repeated load replaces the rows instead of adding a second
			// copy.
			container.removeAllViews();
			for (LinearLayout v : rowViews) {
				container.addView(v);
			}
			// Checked before dismissing so the dialog is only closed while it is still shown.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

}
