/*
 * Rebuilds the library screen by syncing pending deletions, loading songs and a map of list names
 * to song ids off the main thread, and then redrawing the list filter buttons and the song rows.
 * If any loaded song lacks a title, titles are resolved and the songs reloaded once, but only when
 * at least one title was resolved. The shared currentFilter decides which songs are shown; each
 * filter button's callback sets it and calls reloadLibrary. After the IO loads, the code returns
 * early if the fragment's view is gone.
 */
package app.ui.fragments

import android.content.Context
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.Gravity
import android.widget.ImageView
import com.lorvevik.app.R
import app.recording.PermanentDeletion
import app.recording.SongLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

suspend fun LibraryFragment.refreshListas(context: Context, fragment: LibraryFragment) {
  PermanentDeletion.syncPending(context)
  // Declared with var so that result can be replaced after title resolution.
  var (result, listIndex) = withContext(Dispatchers.IO) { LoadListsCoroutine(context) }
  // Returns if the fragment's view went away during the load, so no widgets are rebuilt for it.
  if (view == null) return
  // Songs without a title get them resolved; the list is reloaded only if something changed.
  if (result.isNotEmpty() && result.any { !it.hasTitle }) {
    val resolved = withContext(Dispatchers.IO) { SongLibrary.refreshTitles(context) }
    if (resolved > 0) {
      result = withContext(Dispatchers.IO) { LoadFilesCoroutine(context) }
    }
    if (view == null) return
  }
  // A filter naming a list that no longer exists falls back to all songs instead of showing an
  // empty list.
  if (currentFilter != null && !listIndex.containsKey(currentFilter)) {
    currentFilter = null
  }
  filaListas.removeAllViews()
  filaListas.addView(createActionButton("Todas", currentFilter == null) { fragment.currentFilter = null; fragment.reloadLibrary() })
  for ((name, ids) in listIndex) {
    val button = createActionButton("$name (${ids.size})", currentFilter == name) { fragment.currentFilter = name; fragment.reloadLibrary() }
    // A long press opens that list's actions, while a tap selects it as the filter.
    button.setOnLongClickListener { fragment.showListActionsDialog(name); true }
    filaListas.addView(button)
  }
  filaListas.addView(createActionButton("+ Lista", false) { fragment.showCreateListDialog() })
  val shown = if (currentFilter != null) {
    val byId = result.associateBy { it.songId }
    // Keeps the list's own id order and drops ids with no loaded song: ids [3, 7, 9] with only
    // songs 3 and 9 loaded give [3, 9].
    listIndex[currentFilter].orEmpty().mapNotNull { byId[it] }
  } else {
    result
  }
  val ctx = requireContext()
  lista.removeAllViews()
  // An empty filtered list gets a hint about adding songs, so the empty-library message below
  // appears only with no filter.
  if (shown.isEmpty() && currentFilter != null) {
    tvResumen.text = "Lista vacía"
    lista.addView(createLabel("Deja presionada una canción en «Todas» y elige «Agregar a una lista».", 14f, R.color.co_muted, false))
    return
  }
  if (shown.isEmpty()) {
    tvResumen.text = ""
    val empty = createLabel(
      "Aquí aparecerán las canciones que separes.\n\nPon una canción descargada, abre Modo práctica y toca «Separar voz, batería, bajo e instrumentos». También puedes dejar presionada una canción en Descargas.",
      15f, R.color.co_muted, false
    )
    empty.setPadding(0, dp(24), 0, 0)
    lista.addView(empty)
    return
  }
  // Totals cover only the shown songs, so under a filter the summary describes that list.
  val totalBytes = shown.sumOf { it.sizeBytes }
  val totalSize = Formatter.formatShortFileSize(ctx, totalBytes)
  tvResumen.text = "${shown.size} canción(es) · $totalSize en el teléfono · funcionan sin internet"
  for (item in shown) {
    val date = DateFormat.getMediumDateFormat(ctx).format(Date(item.date))
    val size = Formatter.formatShortFileSize(ctx, item.sizeBytes)
    val stack = android.widget.LinearLayout(ctx).apply {
      orientation = android.widget.LinearLayout.VERTICAL
      // Zero width with weight 1 lets the text column take the space left beside the icon.
      layoutParams = android.widget.LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
    }
    val summaryText = item.summary
    val title = createLabel(item.title, 15f, R.color.co_text, true)
    title.maxLines = 2
    stack.addView(title)
    if (summaryText != null) {
      stack.addView(createLabel(summaryText, 13f, R.color.co_accent, false))
    }
    // Six or more tracks get the six-track label, and any smaller count gets the four-part label.
    val kind = if (item.trackCount >= 6) "6 pistas: voz, batería, bajo, guitarra, piano, otros" else "Voz · Batería · Bajo · Otros"
    stack.addView(createLabel("$kind   ·   $date · $size", 12f, R.color.co_muted, false))
    val image = ImageView(ctx).apply {
      setImageResource(R.drawable.ic_music)
      setColorFilter(ctx.getColor(R.color.co_accent))
      layoutParams = android.widget.LinearLayout.LayoutParams(dp(36), dp(36)).apply {
        marginEnd = dp(12)
      }
    }
    val row = android.widget.LinearLayout(ctx).apply {
      orientation = android.widget.LinearLayout.HORIZONTAL
      gravity = Gravity.CENTER_VERTICAL
      setPadding(dp(12), dp(12), dp(12), dp(12))
      setBackgroundColor(ctx.getColor(R.color.co_surface))
      layoutParams = android.widget.LinearLayout.LayoutParams(
        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
      ).apply {
        bottomMargin = dp(8)
      }
      isClickable = true
      isFocusable = true
      addView(image)
      addView(stack)
      setOnClickListener { fragment.openRecordingPlayer(item) }
      setOnLongClickListener { fragment.showLibraryActionsDialog(item); true }
      contentDescription = "${item.title}. Toca para abrir el mezclador; deja presionado para renombrar o borrar."
    }
    lista.addView(row)
  }
}
