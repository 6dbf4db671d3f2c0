/*
 * Immutable record of one row of the downloads table, read from a cursor by
 * DownloadsDatabase.readDownloadEntity and rebuilt through copy when some fields change. The
 * constructor fills filePath and mediaType from originalPath and type, so they always mirror those
 * two fields. equals compares the ten constructor values. hashCode uses the same values but calls
 * hashCode directly on every String except mp3Path, so it throws NullPointerException if any of
 * those others is null.
 */
package db.downloads;

import java.util.Objects;

public final class DownloadEntity {
   public final String id;
   public final String title;
   public final String artist;
   public final String type;
   public final String sourceUrl;
   public final String originalPath;
   public final String mp3Path;
   public final String status;
   public final int progress;
   public final long downloadedAt;
   /** = originalPath, under the name the downloads list reads it by. */
   public final String filePath;
   /** = type, under the name the downloads list reads it by. */
   public final String mediaType;

   /**
    * Takes the values in the downloads table's column order, which is also the order
    * readDownloadEntity reads the columns in.
    */
   public DownloadEntity(String id, String title, String artist, String type, String sourceUrl, String originalPath, String mp3Path, String status, int progress, long downloadedAt) {
      this.id = id;
      this.title = title;
      this.artist = artist;
      this.type = type;
      this.sourceUrl = sourceUrl;
      this.originalPath = originalPath;
      this.mp3Path = mp3Path;
      this.status = status;
      this.progress = progress;
      this.downloadedAt = downloadedAt;
      // Both aliases are copied here and nowhere else, so they cannot drift from originalPath and
      // type.
      this.filePath = originalPath;
      this.mediaType = type;
   }

   // Each set bit of mask keeps the entity's current value instead of the given argument.
   public static DownloadEntity copy(DownloadEntity entity, String title, String originalPath, String mp3Path, String status, int progress, int mask) {
      // Trace: copy(e, "New", null, null, null, 0, 0x1E0) leaves bit 2 clear, so the title becomes
      // "New", while bits 0x20, 0x40, 0x80 and 0x100 keep e's paths, status and progress. Bits
      // other than these five have no effect.
      String newTitle = (mask & 2) != 0 ? entity.title : title;
      String newOriginalPath = (mask & 0x20) != 0 ? entity.originalPath : originalPath;
      String newMp3Path = (mask & 0x40) != 0 ? entity.mp3Path : mp3Path;
      String newStatus = (mask & 0x80) != 0 ? entity.status : status;
      int newProgress = (mask & 0x100) != 0 ? entity.progress : progress;
      // id, artist, type, sourceUrl and downloadedAt always come from the source entity, because
      // no mask bit reaches them.
      return new DownloadEntity(entity.id, newTitle, entity.artist, entity.type, entity.sourceUrl, newOriginalPath, newMp3Path, newStatus, newProgress, entity.downloadedAt);
   }

   /**
    * filePath and mediaType are not compared, since they follow from originalPath and type.
    */
   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof DownloadEntity)) {
         return false;
      } else {
         DownloadEntity entity = (DownloadEntity)other;
         if(!Objects.equals(this.id, entity.id)) {
            return false;
         } else if(!Objects.equals(this.title, entity.title)) {
            return false;
         } else if(!Objects.equals(this.artist, entity.artist)) {
            return false;
         } else if(!Objects.equals(this.type, entity.type)) {
            return false;
         } else if(!Objects.equals(this.sourceUrl, entity.sourceUrl)) {
            return false;
         } else if(!Objects.equals(this.originalPath, entity.originalPath)) {
            return false;
         } else if(!Objects.equals(this.mp3Path, entity.mp3Path)) {
            return false;
         } else if(!Objects.equals(this.status, entity.status)) {
            return false;
         } else if(this.progress != entity.progress) {
            return false;
         } else {
            return this.downloadedAt == entity.downloadedAt;
         }
      }
   }

   /**
    * Equal entities give equal codes because the same ten values are combined. Only mp3Path is
    * guarded against null.
    */
   @Override
   public final int hashCode() {
      int result = ((((this.id.hashCode() * 31 + this.title.hashCode()) * 31 + this.artist.hashCode()) * 31 + this.type.hashCode()) * 31 + this.sourceUrl.hashCode()) * 31 + this.originalPath.hashCode();
      result = (result * 31 + (this.mp3Path == null ? 0 : this.mp3Path.hashCode())) * 31 + this.status.hashCode();
      return (result * 31 + Integer.hashCode(this.progress)) * 31 + Long.hashCode(this.downloadedAt);
   }

   @Override
   public final String toString() {
      return "DownloadEntity(id=" + this.id + ", title=" + this.title + ", artist=" + this.artist + ", type=" + this.type + ", sourceUrl=" + this.sourceUrl + ", originalPath=" + this.originalPath + ", mp3Path=" + this.mp3Path + ", status=" + this.status + ", progress=" + this.progress + ", downloadedAt=" + this.downloadedAt + ")";
   }
}
