/*
 * Keeps the conversion screen's views as final fields under clearer names than their layout ids.
 * The constructor only copies each argument into its field, with no lookup or null check.
 */
package com.lorvevik.app.databinding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

/** Views of fragment_conversion, looked up once by ConversionFragment.onCreateView. */
public final class FragmentConversionBinding {
    public final LinearLayout rootView;
    /** btnConvertir */
    public final MaterialButton convertButton;
    /** progress */
    public final ProgressBar progressBar;
    /** rvFiles */
    public final RecyclerView filesList;
    /** tvConvFile: the file being converted, or the empty-list hint. */
    public final TextView fileNameText;
    /** tvConvStatus */
    public final TextView statusText;

    /**
     * Parameters follow the layout ids. The two TextViews are adjacent and share a type, so
     * swapping them compiles but shows the file name in the status line and the status in the file
     * line.
     */
    public FragmentConversionBinding(LinearLayout rootView, MaterialButton btnConvertir, ProgressBar progress, RecyclerView rvFiles, TextView tvConvFile, TextView tvConvStatus) {
        this.rootView = rootView;
        this.convertButton = btnConvertir;
        this.progressBar = progress;
        this.filesList = rvFiles;
        this.fileNameText = tvConvFile;
        this.statusText = tvConvStatus;
    }
}
