/*
 * Shows a sort dialog for the exam list. The radio buttons are preset from the filter passed in.
 * Apply builds a new ExamFilterDto from the checked buttons, hands it to the callback and
 * dismisses. The toolbar's navigation icon and Cancel both dismiss without calling the callback,
 * so the caller keeps its current filter.
 */
package com.alveto.evalbeestudent.ui.exam;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.alveto.evalbeestudent.R;

import unnamed.NoTitleDialog;
import unnamed.FilterCallback;

public class ExamFilterDialog extends NoTitleDialog {
    public Context context;
    public FilterCallback callback;
    public RadioButton radioButtonName, radioButtonClass, radioButtonAscending, radioButtonDescending, radioButtonDate;
    /**
     * Read only to preset the radio buttons; Apply never changes it and sends its result out as a
     * new object.
     */
    public ExamFilterDto filter;
    public ExamFilterDialog(Context context, ExamFilterDto filter, FilterCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.filter = filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exam_filter);
        Toolbar toolbar = findViewById(R.id.toolbar_filter);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        radioButtonDate = findViewById(R.id.radio_button_date);
        radioButtonName = findViewById(R.id.radio_button_name);
        radioButtonClass = findViewById(R.id.radio_button_class);
        radioButtonAscending = findViewById(R.id.radio_button_ascending);
        radioButtonDescending = findViewById(R.id.radio_button_descending);
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.button_apply_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The sort key is chosen by precedence: Name if checked, else Date if checked,
                    // else Class. So Class is the fallback whenever neither of the other two is
                    // checked. The direction is ascending only when the Ascending button is
                    // checked.
                    callback.onFilterResult(new ExamFilterDto(
                            radioButtonName.isChecked() ? ExamFilterDto.ExamSortBy.NAME : (radioButtonDate.isChecked()?ExamFilterDto.ExamSortBy.DATE:ExamFilterDto.ExamSortBy.CLASS),
                            radioButtonAscending.isChecked()
                    ));
                }
                dismiss();
            }
        });
        // With a null filter the buttons keep their layout defaults. With a filter, exactly one
        // key button and one direction button are set to checked, e.g. DATE with ascending false
        // checks Date and Descending.
        if (filter != null) {
            radioButtonDescending.setChecked(!filter.ascending);
            radioButtonAscending.setChecked(filter.ascending);
            radioButtonName.setChecked(filter.sortBy == ExamFilterDto.ExamSortBy.NAME);
            radioButtonDate.setChecked(filter.sortBy == ExamFilterDto.ExamSortBy.DATE);
            radioButtonClass.setChecked(filter.sortBy == ExamFilterDto.ExamSortBy.CLASS);
        }
    }



}
