/*
 * Click handler shared by SearchFragment's menu and search controls, with action choosing what a
 * tap does. Action 0 builds an about dialog in code and shows it: logo, name, version when known,
 * description, creator and a contact image. That dialog has a Cerrar button, plus an update-check
 * button when the context is an AppCompatActivity. Actions 1 to 3 switch the fragment's source to
 * LIBRARY, VIDEOS or FREE. Any other value reads the query box and may start a search.
 */
package app.ui.fragments;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvevik.app.R;
import com.lorvevik.app.databinding.FragmentSearchBinding;

import app.model.LibrarySection;
import app.update.UpdateClickListener;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainMenuClickListener implements View.OnClickListener {
    /**
     * Set per listener. Values above 3 or below 0 all fall through to the search branch.
     */
    public final int action;
    public final SearchFragment owner;

    public MainMenuClickListener(SearchFragment fragment, int action) {
        this.action = action;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SearchFragment searchFragment = this.owner;
                Context ctx = searchFragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(ctx, "requireContext(...)");
                // Stays empty when the package lookup throws or has no versionName, and then the
                // version line is left out.
                String versionName = "";
                try {
                    String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
                    if (name != null) {
                        versionName = name;
                    }
                } catch (Exception ignored) {
                }
                // Every pixel size below comes from TabHelpers.dpToPx with this density.
                float density = ctx.getResources().getDisplayMetrics().density;
                LinearLayout root = new LinearLayout(ctx);
                root.setOrientation(1);
                // Orientation 1 is vertical and gravity 1 is CENTER_HORIZONTAL, so every child is
                // centred.
                root.setGravity(1);
                // The padding is 24 dp on the left, top and right, and 8 dp at the bottom above
                // the buttons.
                root.setPadding(TabHelpers.dpToPx(density, 24), TabHelpers.dpToPx(density, 24), TabHelpers.dpToPx(density, 24), TabHelpers.dpToPx(density, 8));
                ImageView logo = new ImageView(ctx);
                logo.setImageResource(R.drawable.logo_acuafy);
                logo.setContentDescription("ACUAFY");
                // The logo is a fixed 96 by 96 dp square.
                logo.setLayoutParams(new LinearLayout.LayoutParams(TabHelpers.dpToPx(density, 96), TabHelpers.dpToPx(density, 96)));
                root.addView(logo);
                root.addView(TabHelpers.makeLabel(ctx, density, "ACUAFY", 22.0f, R.color.ink, true));
                if (versionName.length() > 0) {
                    root.addView(TabHelpers.makeLabel(ctx, density, "Versión ".concat(versionName), 13.0f, R.color.muted, false));
                }
                TextView desc = TabHelpers.makeLabel(ctx, density, "Escucha, separa pistas y ensaya: voz, batería, bajo e instrumentos, con acordes, BPM, tonalidad y letra.", 14.0f, R.color.muted, false);
                desc.setPadding(0, TabHelpers.dpToPx(density, 12), 0, TabHelpers.dpToPx(density, 16));
                root.addView(desc);
                root.addView(TabHelpers.makeLabel(ctx, density, "Creada por", 12.0f, R.color.muted, false));
                // string resource with the creator's name
                String creatorName = ctx.getString(R.string.creator_name);
                Intrinsics.checkNotNullExpressionValue(creatorName, "getString(...)");
                root.addView(TabHelpers.makeLabel(ctx, density, creatorName, 17.0f, R.color.ink, true));
                ImageView phone = new ImageView(ctx);
                phone.setImageResource(R.drawable.ic_phone);
                // string resource describing the contact image
                phone.setContentDescription(ctx.getString(R.string.phone_image_description));
                // The width is a fixed 200 dp and the height wraps, so adjustViewBounds keeps the
                // image's aspect ratio.
                phone.setAdjustViewBounds(true);
                LinearLayout.LayoutParams phoneLp = new LinearLayout.LayoutParams(TabHelpers.dpToPx(density, 200), -2);
                phoneLp.topMargin = TabHelpers.dpToPx(density, 14);
                phone.setLayoutParams(phoneLp);
                root.addView(phone);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setView(root);
                // setPositiveButton returns the same builder, so closeBuilder and builder are one
                // object.
                AlertDialog.Builder closeBuilder = builder.setPositiveButton("Cerrar", null);
                // The update button is only added when the context is an AppCompatActivity. Otherwise the
                // dialog has just Cerrar.
                AppCompatActivity activity = ctx instanceof AppCompatActivity ? (AppCompatActivity) ctx : null;
                if (activity != null) {
                    UpdateClickListener updateListener = new UpdateClickListener(activity, 1);
                    // extra dialog button that checks for updates
                    closeBuilder.setNeutralButton("Buscar actualizaciones", updateListener);
                }
                // Dialog buttons dismiss by default, so Cerrar needs no listener of its own.
                closeBuilder.show();
                return;
            case 1:
                // Cases 1 to 3 differ only in the LibrarySection passed to setSource.
                this.owner.setSource(LibrarySection.LIBRARY);
                return;
            case 2:
                this.owner.setSource(LibrarySection.VIDEOS);
                return;
            case 3:
                this.owner.setSource(LibrarySection.FREE);
                return;
            default:
                SearchFragment searchFragment2 = this.owner;
                FragmentSearchBinding searchBinding = searchFragment2.binding;
                // This throws if the binding has been cleared, so the branch assumes the view
                // still exists.
                Intrinsics.checkNotNull(searchBinding);
                // The query is trimmed first, so "  rock  " becomes "rock" and input of only
                // spaces becomes empty.
                String query = StringsKt.trim((CharSequence) searchBinding.queryInput.getText().toString()).toString();
                // Empty queries are ignored, and so are taps while searchPending is set, so a new
                // search never starts while one is pending.
                if (query.length() <= 0 || searchFragment2.searchPending) {
                    return;
                }
                searchFragment2.search(query);
                return;
        }
    }
}
