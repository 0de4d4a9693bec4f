// Stand-in for the MileNix host's API: told of each album object the edit panel opens.
package se.datadosen.milenix;

public interface EditListener {

    void setAlbumObject(AlbumObject ao);
}
