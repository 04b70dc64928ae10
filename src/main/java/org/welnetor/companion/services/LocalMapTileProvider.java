/*
 * Serves map tiles from PNG files bundled in the app assets, as a Google Maps tile provider. For
 * each request, getTile orders the coordinates and checks them against a fixed per-zoom tile
 * range. It then reads the matching asset, falling back to one fixed asset tile when the check or
 * the read fails. It also reports the fixed map bounds, a centre taken from the loaded content,
 * and the zoom range that the range table covers.
 */
package org.welnetor.companion.services;

import android.content.res.AssetManager;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.welnetor.companion.Managers.ContentManager;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalMapTileProvider implements TileProvider {
	/**
	 * Bytes read per chunk when copying a tile asset into memory.
	 */
	private static final int BUFFER_SIZE = 16384;
	private static final int TILE_WIDTH = 256;
	private static final int TILE_HEIGHT = 256;
	private LatLngBounds mMapBounds;
	private LatLng mMapTopLeft;
	private LatLng getMapTopLeft() {
		return mMapTopLeft;
	}
    /**
     * The corner fields are set only in getBounds, so it must run before any extended getter. Each
     * extended corner moves the stored corner by one degree on each axis.
     */
    public LatLng getExtendedTopLeft() {
        return new LatLng(getMapTopLeft().latitude - 1.0, getMapTopLeft().longitude - 1.0);
    }
	private LatLng mMapBottomRight;
	private LatLng getMapBottomRight() {
		return mMapBottomRight;
	}
    public LatLng getExtendedBottomRight() {
        return new LatLng(getMapBottomRight().latitude + 1.0, getMapBottomRight().longitude + 1.0);
    }
	private LatLng mMapTopRight;
	private LatLng getMapTopRight() {
		return mMapTopRight;
	}
    public LatLng getExtendedTopRight() {
        return new LatLng(getMapTopRight().latitude + 1.0, getMapTopRight().longitude - 1.0);
    }
	private LatLng mMapBottomLeft;
	private LatLng getMapBottomLeft() {
		return mMapBottomLeft;
	}
    public LatLng getExtendedBottomLeft() {
        return new LatLng(getMapBottomLeft().latitude - 1.0, getMapBottomLeft().longitude + 1.0);
    }
	private AssetManager mAssets;

	/**
	 * Inclusive tile index ranges per zoom: left to right for x, top to bottom for y. Zooms 16, 17
	 * and 18 are the only keys.
	 */
	private static final SparseArray<Rect> TILE_ZOOMS = new SparseArray<Rect>() {
		{
			put(16, new Rect(32242, 21278, 32244, 21281));
			put(17, new Rect(64484, 42557, 64489, 42562));
			put(18, new Rect(128968, 85115, 128979, 85124));
		}
	};

    public LocalMapTileProvider(AssetManager assetManager) {
		mAssets = assetManager;
	}

	@Override
	public Tile getTile(int x, int y, int zoom) {
		int tileX = x;
		int tileY = y;

		// Orders the pair so tileX holds the larger value and tileY the smaller. For example, (85118,
		// 128968) is looked up as x 128968, y 85118.
		if (x < y) {
			tileX = y;
		}
		if (x < y) {
			tileY = x;
		}

		boolean hasTile = hasTile(tileX, tileY, zoom);
		if (hasTile) {
			byte[] image = readTileImage(tileX, tileY, zoom);
			if (image == null) {
				return getBlankTile();
			}
			return new Tile(TILE_WIDTH, TILE_HEIGHT, image);
		} else {
			return getBlankTile();
		}
	}

	/**
	 * Fallback for tiles outside the range or unreadable: the asset map/18/128968/85118.png,
	 * whatever zoom was requested.
	 */
	private Tile getBlankTile() {
		byte[] image = readTileImage(128968, 85118, 18);
		return new Tile(TILE_WIDTH, TILE_HEIGHT, image);
	}

	/**
	 * Keeps the built-in centre when the content has no map entry or either coordinate cannot be
	 * read as a double.
	 */
	public LatLng getCentrePoint() {
		// get map information from content
		LatLng centre = new LatLng(51.2, -2.3);
		JSONObject mapInfo = ContentManager.sharedInstance().getContentForKey("map");
		if (mapInfo != null) {
			try {
				centre = new LatLng(mapInfo.getDouble("centreLatitude"), mapInfo.getDouble("centreLongitude"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return centre;
	}

	public LatLngBounds getBounds() {
		// The corners and bounds are built once and cached; the bounds run from bottom-left to
		// top-right.
		if (mMapBounds == null) {
			mMapBottomLeft = new LatLng(53.219894428, -2.8942191947);
			mMapBottomRight = new LatLng(53.219894428, -2.8700524081);
			mMapTopRight = new LatLng(53.2314652295, -2.8700524081);
			mMapTopLeft = new LatLng(53.2314652295, -2.8942191947);

			mMapBounds = new LatLngBounds(mMapBottomLeft,mMapTopRight);
		}

		return mMapBounds;
	}

	/**
	 * For example, at zoom 17, x 64486 and y 42560 fall inside 64484–64489 and 42557–42562, so the
	 * tile is read.
	 */
	private boolean hasTile(int x, int y, int zoom) {
		Rect zoomDetails = TILE_ZOOMS.get(zoom);
		return ((zoomDetails.left <= x && x <= zoomDetails.right) &&
				(zoomDetails.top <= y && y <= zoomDetails.bottom));
	}

	/**
	 * Copies the whole asset into memory in 16 KB chunks. Any failure is printed and yields null,
	 * and both streams are closed in the finally block either way.
	 */
	private byte[] readTileImage(int x, int y, int zoom) {
		InputStream in = null;
		ByteArrayOutputStream buffer = null;

		try {
			in = mAssets.open(getTileFilename(x, y, zoom));
			buffer = new ByteArrayOutputStream();

			int nRead;
			byte[] data = new byte[BUFFER_SIZE];

			while ((nRead = in.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}

			buffer.flush();

			return buffer.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}

			if (buffer != null) {
				try {
					buffer.close();
				} catch (Exception ignored) {
				}
			}
		}

		return null;
	}

	/**
	 * For example, x 128968 and y 85118 at zoom 18 give map/18/128968/85118.png.
	 */
	private String getTileFilename(int x, int y, int zoom) {
		return "map/" + zoom + "/" + x + "/" + y + ".png";
	}

	/**
	 * These match the lowest and highest zoom keys in TILE_ZOOMS.
	 */
	public int getMaximumZoom() {
		return 18;
	}
	public int getMinimumZoom() {
		return 16;
	}
}
