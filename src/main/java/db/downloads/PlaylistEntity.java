/*
 * Immutable result row of DownloadsDatabase.loadPlaylists: a playlist's id, name and creation
 * time, plus trackCount, which is the number of matching playlist_items rows counted by the query
 * rather than a stored column. equals compares all four values. hashCode calls hashCode directly
 * on id and name, so both must be non-null.
 */
package db.downloads;

import java.util.Objects;

public final class PlaylistEntity {
   public final String id;
   public final String name;
   public final long createdAt;
   public final int trackCount;

   public PlaylistEntity(String id, String name, long createdAt, int trackCount) {
      this.id = id;
      this.name = name;
      this.createdAt = createdAt;
      this.trackCount = trackCount;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof PlaylistEntity)) {
         return false;
      } else {
         PlaylistEntity entity = (PlaylistEntity)other;
         if(!Objects.equals(this.id, entity.id)) {
            return false;
         } else if(!Objects.equals(this.name, entity.name)) {
            return false;
         } else if(this.createdAt != entity.createdAt) {
            return false;
         } else if(this.trackCount != entity.trackCount) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Combines the same four values equals compares, so equal playlists hash alike.
      return ((this.id.hashCode() * 31 + this.name.hashCode()) * 31 + Long.hashCode(this.createdAt)) * 31 + Integer.hashCode(this.trackCount);
   }

   @Override
   public final String toString() {
      return "PlaylistEntity(id=" + this.id + ", name=" + this.name + ", createdAt=" + this.createdAt + ", trackCount=" + this.trackCount + ")";
   }
}
