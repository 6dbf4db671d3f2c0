/*
 * Builds the library screen entirely in code and keeps it current. onCreateView assembles one
 * scrolling column: a header with the title and a tuner button, the summary line tvResumen, a
 * sideways-scrolling row of list chips (filaListas), processingContainer, and the song column
 * lista. These fields must be assigned there before anything fills them. Each onResume calls
 * reloadLibrary, which launches refreshListas on the view's lifecycle scope. onViewCreated starts
 * ViewLifecycleCoroutine on that same scope, so both coroutines stop when the view is destroyed.
 * The dialog entry points hand off to ItemLongClickListener, DialogActionListener and
 * SeparadorActivity.
 */
package app.ui.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.R;
import com.lorvevik.app.separar.SeparadorActivity;

import app.recording.SeparatedSong;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class LibraryFragment extends Fragment {
    /**
     * The layout fields are set in onCreateView. The null checks in that method throw
     * UninitializedPropertyAccessException if a field is read before it is assigned.
     */
    public LinearLayout filaListas;
    public LinearLayout lista;
    public LinearLayout processingContainer;
    public String currentFilter;
    public int processingCount;
    public TextView tvResumen;

    /**
     * Every button uses the outlined style. When filledStyle is false the text is ink and the
     * stroke is muted. The click runs accion through ClickActionListener kind 0.
     */
    public final MaterialButton createActionButton(String text, boolean filledStyle, Function0 accion) {
        MaterialButton b = new MaterialButton(requireContext(), null, R.attr.materialButtonOutlinedStyle);
        b.setText(text);
        b.setAllCaps(false);
        b.setTextSize(13.0f);
        // The accent colour marks the filled style
        b.setTextColor(requireContext().getColor(filledStyle ? R.color.accent : R.color.ink));
        b.setStrokeColor(ColorStateList.valueOf(requireContext().getColor(filledStyle ? R.color.accent : R.color.muted)));
        // -2 is WRAP_CONTENT for both width and height. The 6 dp end margin spaces out buttons
        // placed side by side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.setMarginEnd(dp(6));
        b.setLayoutParams(layoutParams);
        b.setOnClickListener(new ClickActionListener(accion, 0));
        return b;
    }

    /**
     * textSizeSp is in sp, and colorRes is a colour resource id resolved through requireContext(),
     * so the fragment must be attached.
     */
    public final TextView createLabel(String text, float textSizeSp, int colorRes, boolean bold) {
        TextView tv = new TextView(requireContext());
        tv.setText(text);
        tv.setTextSize(textSizeSp);
        tv.setTextColor(requireContext().getColor(colorRes));
        if (bold) {
            // Style 1 is Typeface.BOLD, applied on top of the view's current typeface.
            tv.setTypeface(tv.getTypeface(), 1);
        }
        return tv;
    }

    public final void reloadLibrary() {
        Context ctx = getContext();
        // A detached fragment has no context, so the refresh is skipped instead of failing.
        if (ctx == null) {
            return;
        }
        Context applicationContext = ctx.getApplicationContext();
        if (applicationContext == null) {
            return;
        }
        // getViewLifecycleOwner() throws when there is no view, so this may only run while the
        // view exists. Being called from onResume meets that.
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
        // refreshListas receives this fragment in two argument slots, plus the application
        // context. The job is cancelled along with the view.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> RefreshListasCoroutineKt.refreshListas(this, applicationContext, this, continuation));
    }

    /**
     * stem may be null, as showCreateListDialog passes, to make an empty list.
     * DialogActionListener reads input when Crear is tapped, and Cancelar just closes the dialog.
     */
    public final void showCreatePlaylistDialog(SeparatedSong stem) {
        Context ctx = requireContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "requireContext(...)");
        EditText input = new EditText(ctx);
        input.setHint("Ej.: Ensayo del sábado");
        input.setSingleLine(true);
        new AlertDialog.Builder(ctx).setTitle("Nueva lista").setView(input).setPositiveButton("Crear", new DialogActionListener(input, ctx, this, stem)).setNegativeButton("Cancelar", null).show();
    }

    public final void showToast(String messageText) {
        // Duration 1 is Toast.LENGTH_LONG. requireContext() throws if the fragment is detached.
        Toast.makeText(requireContext(), messageText, 1).show();
    }

    /**
     * Scales dp by screen density before MathKt.roundToInt turns it into an int. At density 2.0, 16 dp
     * gives 32.0.
     */
    public final int dp(int value) {
        // roundToInt rounds halves up, so 3 dp at density 1.5 is 4.5, which becomes 5 px.
        return MathKt.roundToInt(value * getResources().getDisplayMetrics().density);
    }

    /** Long press on a list chip: offers to delete that list. */
    public final void showListActionsDialog(String listName) {
        // onLongClick is called directly with a null view, so ItemLongClickListener kind 1 has
        // only listName to work from.
        new ItemLongClickListener(this, 1, listName).onLongClick(null);
    }

    /** The "+ Lista" chip: a new list with no song in it yet. */
    public final void showCreateListDialog() {
        showCreatePlaylistDialog(null);
    }

    /** Long press on a song row: open, rename, add to a list, delete, or remove from the list shown. */
    public final void showLibraryActionsDialog(SeparatedSong song) {
        // This is the same direct call with a null view, using kind 2 and the song.
        new ItemLongClickListener(this, 2, song).onLongClick(null);
    }

    /** Tap on a song row: opens its stored stems in the mixer. */
    public final void openRecordingPlayer(SeparatedSong song) {
        // The activity receives the song's songId, and its title alongside it.
        SeparadorActivity.open(requireContext(), song.songId, song.title);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Context ctx = requireContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "requireContext(...)");
        this.tvResumen = createLabel("", 13.0f, R.color.muted, false);
        LinearLayout linearLayout = new LinearLayout(ctx);
        // Orientation 1 is vertical.
        linearLayout.setOrientation(1);
        this.lista = linearLayout;
        LinearLayout linearLayout2 = new LinearLayout(ctx);
        linearLayout2.setOrientation(1);
        // The 96 dp bottom padding adds extra space under the last song row.
        linearLayout2.setPadding(dp(16), dp(16), dp(16), dp(96));
        LinearLayout linearLayout3 = new LinearLayout(ctx);
        linearLayout3.setOrientation(0);
        // Orientation 0 is horizontal and gravity 16 is CENTER_VERTICAL, which lines the title up
        // with the tuner button.
        linearLayout3.setGravity(16);
        TextView label = createLabel("Mis pistas", 22.0f, R.color.ink, true);
        // Width 0 with weight 1 makes the title take all the spare width, which pushes the tuner
        // button to the end of the row.
        label.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        linearLayout3.addView(label);
        linearLayout3.addView(createActionButton("🎸 Afinador", false, new TunerAction(this, 0)));
        linearLayout2.addView(linearLayout3);
        TextView tv = this.tvResumen;
        if (tv == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvResumen");
            throw null;
        }
        tv.setPadding(0, dp(2), 0, dp(8));
        linearLayout2.addView(tv);
        LinearLayout linearLayout4 = new LinearLayout(ctx);
        linearLayout4.setOrientation(0);
        this.filaListas = linearLayout4;
        // The chip row can grow past the screen width, so it scrolls sideways and the scrollbar is
        // hidden.
        HorizontalScrollView hs = new HorizontalScrollView(ctx);
        hs.setHorizontalScrollBarEnabled(false);
        LinearLayout linearLayout5 = this.filaListas;
        if (linearLayout5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("filaListas");
            throw null;
        }
        hs.addView(linearLayout5);
        hs.setPadding(0, 0, 0, dp(10));
        linearLayout2.addView(hs);
        LinearLayout linearLayout6 = new LinearLayout(ctx);
        linearLayout6.setOrientation(1);
        this.processingContainer = linearLayout6;
        // It is added between the chip row and lista, so whatever it holds appears above the
        // songs.
        linearLayout2.addView(linearLayout6);
        LinearLayout linearLayout7 = this.lista;
        if (linearLayout7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lista");
            throw null;
        }
        linearLayout2.addView(linearLayout7);
        // A ScrollView takes a single child, so the one column wrapping everything goes in here.
        ScrollView scrollView = new ScrollView(ctx);
        scrollView.setBackgroundColor(ctx.getColor(R.color.paper));
        scrollView.addView(linearLayout2);
        return scrollView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshing on every resume makes changes made on other screens appear on return.
        reloadLibrary();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
        // This runs once per created view and is cancelled with it, unlike reloadLibrary, which
        // repeats on each resume.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ViewLifecycleCoroutine(this).invoke(continuation));
    }
}
