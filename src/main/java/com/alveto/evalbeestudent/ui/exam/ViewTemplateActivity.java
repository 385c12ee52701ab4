/*
 * Displays the sheet template held in ScanSessionHolder as a zoomable image, one page at a time.
 * It can also save the current page as a JPEG and offer to share it. pageIndex is the shared
 * state: the previous and next buttons keep it within the template's page range and call
 * renderPage. renderPage redraws the bitmap and updates the page navigation. The first render
 * happens in onResume, after onCreate has read the template. If no template is set, onCreate
 * finishes the activity.
 */
package com.alveto.evalbeestudent.ui.exam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.components.ZoomableImageView;
import com.alveto.evalbeestudent.scanner.models.SheetRenderer;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.ScanSessionHolder;
import unnamed.DialogHelper;
import unnamed.Callback;
import unnamed.ScanImageFiles;
import unnamed.BaseActivity;

public class ViewTemplateActivity extends BaseActivity {
    public ZoomableImageView imageView;
    /**
     * Lets the inner listeners pass this activity where a Context is needed.
     */
    public ViewTemplateActivity activity = this;
    public LinearLayout pageNavLayout;
    public ImageButton nextButton;
    public ImageButton prevButton;
    public TextView pageNumberView;
    public SheetTemplate2 sheet;
    public SheetRenderer renderer = new SheetRenderer();
    public int pageIndex = 0;
    public int pageCount = 1;
    /**
     * The last rendered page. saveTemplateImage writes this bitmap, so it stays null until
     * renderPage has run.
     */
    public Bitmap currentBitmap = null;

    @Override
    public boolean onSupportNavigateUp() {
        closeScreen();
        return true;
    }

    public final void closeScreen() {
        finish();
    }

    public final void bindNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sheet != null) {
                    // Stops at the last page, e.g. with 3 pages an index of 2 stays at 2. The page
                    // is still redrawn either way.
                    int pageCount = sheet.getPageLayouts().length;
                    if (pageIndex < pageCount - 1)
                        pageIndex++;
                    renderPage();
                }
            }
        });
    }

    public final void bindPrevButton() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sheet != null) {
                    // Stops at the first page; index 0 stays at 0 and the page is still redrawn.
                    if (pageIndex > 0)
                        pageIndex--;
                    renderPage();
                }
            }
        });
    }

    public final void findViews() {
        nextButton = findViewById(R.id.image_nextScan);
        prevButton = findViewById(R.id.image_previousScan);
        pageNumberView = findViewById(R.id.textView_scanPageNo);
        pageNavLayout = findViewById(R.id.layout_scanMultiPage);
        imageView = findViewById(R.id.zoomable_imageViewTemplate);

    }

    public final void updatePageNav() {
        // The navigation bar appears only for templates with more than one page; it is hidden for
        // a single page.
        if (sheet != null && (sheet.getPageLayouts().length > 1)) {
            int pageCount = sheet.getPageLayouts().length;
            pageNavLayout.setVisibility(View.VISIBLE);
            // With 3 pages, index 0 disables Prev, index 2 disables Next and index 1 enables both.
            // The label is 1-based, so index 1 shows "2/3".
            if (pageIndex == 0) {
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);
            } else if (pageIndex == pageCount - 1) {
                prevButton.setEnabled(true);
                nextButton.setEnabled(false);
            } else {
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
            pageNumberView.setText(pageIndex + 1 + "/" + pageCount);
        } else {
            pageNavLayout.setVisibility(View.GONE);
        }
    }

    public final void renderPage() {
        currentBitmap = renderer.renderBitmap(activity, sheet, pageIndex);
        imageView.setImageBitmap(currentBitmap);
        updatePageNav();
    }

    public final void saveTemplateImage() {
        // An app-specific external directory, which mkdirs creates when it is missing.
        File localFileDirectory = getApplicationContext().getExternalFilesDir(ScanImageFiles.directoryName);
        if (!localFileDirectory.exists()) {
            localFileDirectory.mkdirs();
        }
        // Every character other than letters, digits, underscore and hyphen becomes an underscore,
        // e.g. "Unit Test 1" becomes "Unit_Test_1.jpg".
        String safeName = ScanSessionHolder.examModel.name.replaceAll("[^a-zA-Z0-9_-]", "_") + ".jpg";
        FileOutputStream fos = null;
        try {
            File myExternalFile = new File(localFileDirectory, safeName);
            fos = new FileOutputStream(myExternalFile);
            // Writes JPEG at quality 100. FileOutputStream truncates the target, so an earlier
            // file with the same exam name is replaced.
            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            // The share dialog appears only after a successful write. On an exception the stack
            // trace is printed and no dialog is shown.
            shareImageFile(myExternalFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public final void shareImageFile(File myExternalFile) {
        // Rebuilds the same file name as saveTemplateImage, for the path shown in the message.
        String safeName = ScanSessionHolder.examModel.name.replaceAll("[^a-zA-Z0-9_-]", "_") + ".jpg";
        Callback onPositive = new Callback() {
            @Override
            public void onResult(Object result) {
                if (myExternalFile.exists()) {
                    // The authority must match the app's declared FileProvider. The read grant
                    // added below lets the receiving app open the content URI.
                    Uri uri = FileProvider.getUriForFile(
                            activity, "com.alveto.evalbeestudent" + ".fileprovider", myExternalFile
                            );
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                    shareIntent.setDataAndType(uri, "application/octet-stream");
                    shareIntent.setType("application/octet-stream");
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                }
            }
        };
        String path = getResources().getString(R.string.file) + " : " + ScanImageFiles.directoryName + "/" + safeName;
        DialogHelper.showMessageDialog(activity, onPositive, R.string.file_created, path, R.string.share, R.string.close, 0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_template);

        sheet = ScanSessionHolder.sheetTemplate;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        findViews();
        bindNextButton();
        bindPrevButton();
        if (sheet == null)
            finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_view_template, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_download_template) {
            saveTemplateImage();
        }
        return false;
    }

    @Override
    public void onResume() {
        // Rendering here redraws the current page, keeping pageIndex, every time the activity
        // returns to the foreground.
        super.onResume();
        renderPage();
    }

}
