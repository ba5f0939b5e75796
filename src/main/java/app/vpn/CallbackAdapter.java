/*
 * Adapts a success callback for a barcode to ScannedCodeHandler.
 */
package app.vpn;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import handlers.ScannedCodeHandler;

/** Hands a scanned barcode's text to the handler. */
public final class CallbackAdapter implements OnSuccessListener<Barcode> {

    public final ScannedCodeHandler handler;

    public CallbackAdapter(ScannedCodeHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onSuccess(Barcode barcode) {
        // getRawValue is null for a code without text; the handler rejects that as not an
        // enrollment code.
        handler.invoke(barcode.getRawValue());
    }
}
