package com.estimote.sdk.gatt;

import java.util.HashMap;
import java.util.UUID;

// Maps each service UUID to the listener that collects its characteristics.
class ServiceHandlerMap extends HashMap<UUID, GattListener> {
  final BeaconConnection connection;

  ServiceHandlerMap(BeaconConnection connection) {
    this.connection = connection;

    // Listeners are taken from the connection once, at construction.
    put(GattUuids.PAIR_SERVICE, connection.characteristicPair);
    put(GattUuids.CONFIG_SERVICE, connection.configService);
    put(GattUuids.VERSION_SERVICE, connection.versionService);
  }
}
