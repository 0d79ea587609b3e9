package unique.packagename.features.geolocation;

import java.util.HashMap;

/**
 * A map from marker to whether its info window is shown. The activity's send button is enabled
 * while the map has entries and disabled when it empties.
 */
class MarkerHashMap<K,V> extends HashMap<K,V>{
	final MapActivity activity;
	
	MarkerHashMap(MapActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public V put(K key, V value) {
		V result = super.put(key, value);
		//We only enable the send button when there is at least one item in mMarkers Object
		if(!activity.sendButton.isEnabled()){
			activity.sendButton.setEnabled(true);
		}
		return result;
	}

	@Override
	public V remove(Object key) {
		V result = super.remove(key);
		//We only enable the send button when there is at least one item in mMarkers Object
		if(size() <= 0 ){
			activity.sendButton.setEnabled(false);
		}
		return result;
	}

}
