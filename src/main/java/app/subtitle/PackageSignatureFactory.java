/*
 * Subclass whose single override, getSignatures, returns the signatures of the package info looked
 * up by name, as the base method does.
 */
package app.subtitle;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class PackageSignatureFactory extends SubtitleDecoderFactory {
    public PackageSignatureFactory(int kind) {
        super(kind);
    }

    @Override
    public final Signature[] getSignatures(PackageManager packageManager, String str) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(str, 64).signatures;
    }
}
