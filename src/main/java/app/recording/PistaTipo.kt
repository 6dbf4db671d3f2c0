package app.recording

/**
 * Lo que el servicio entrega aparte de las pistas, una vez separada la canción.
 *
 * [nombre] es el tramo de la URL (/api/acuafy/separar/<nombre>?id=…), [fileName] el archivo
 * donde se guarda dentro de separadas/<id>/ e [intentos] cuántas veces se pregunta, cada 3 s,
 * mientras el servicio conteste 202 (todavía no está).
 */
enum class PistaTipo(val nombre: String, val fileName: String, val intentos: Int) {
    /** Tempo, pulsos, tonalidad y acordes (unos 2 minutos de espera como mucho). */
    ANALISIS("analisis", "analisis.json", 40),

    /** La letra con el tiempo de cada línea y palabra (hasta 3 minutos). */
    LETRA("letra", "letra.json", 60),

    /** La división de la voz en voz principal y coros: tarda unos 4 minutos (hasta 5). */
    VOCES("voces", "voces.json", 100);

    companion object {
        /** Los acordes se guardan en el análisis. */
        @JvmField
        val ACORDES = ANALISIS
    }
}
