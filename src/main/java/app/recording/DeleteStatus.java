package app.recording;

/** Resultado de un borrado. */
public enum DeleteStatus {
    /**
     * These names are the enum identity, so renaming one changes name() and valueOf().
     */
    BORRADA,
    SERVIDOR_PENDIENTE,
    NO_SE_BORRO,
}
