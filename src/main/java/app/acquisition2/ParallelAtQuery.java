/*
 * Polls several devices in parallel, giving each device its own single-threaded scheduler that
 * repeatedly runs a Task of kind 13 for it. onDevicesChanged creates all the schedulers once and
 * records the start times. stop shuts each scheduler down and empties the map, and reset calls
 * stop before the base reset. The acquiring flag inherited from DataAcquisition keeps a second
 * start from creating duplicate schedulers.
 */
package app.acquisition2;

import android.util.Log;

import app.acquisition.DaoHolder;
import app.acquisition.SensorRepository;
import app.dialog2.Task;
import app.protocol.ProtocolCommandManager;
import ble.NamedThreadFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ParallelAtQuery extends DataAcquisition {
   public long defaultIntervalMs = 250L;
   /**
    * Maps each device id to its scheduler; it is filled on start and cleared in stop, so a later
    * start builds fresh executors.
    */
   public final ConcurrentHashMap executors;
   /**
    * Holds per-device polling intervals in milliseconds; a device with no entry here uses
    * defaultIntervalMs.
    */
   public final ConcurrentHashMap intervals;
   public final ConcurrentHashMap lastValues;
   public long slowIntervalMs = 500L;
   /**
    * This and startNanos stay 0 until the first start, when both are set together.
    */
   public volatile long startMillis;
   public volatile long startNanos;
   public final DaoHolder storage;
   public final SensorRepository task;
   public final ProtocolCommandManager writer;


   public ParallelAtQuery(DaoHolder daoHolder, SensorRepository sensorRepository, ProtocolCommandManager protocolCommandManager) {
      this.startNanos = 0L;
      this.startMillis = 0L;
      this.storage = daoHolder;
      this.task = sensorRepository;
      this.writer = protocolCommandManager;
      this.executors = new ConcurrentHashMap();
      this.intervals = new ConcurrentHashMap();
      this.lastValues = new ConcurrentHashMap();
   }

   @Override
   public void reset() {
      stop();
      super.reset();
   }

   @Override
   public void onDevicesChanged(List<String> deviceIds) {
      // An empty list, or an acquisition already running, only logs a warning and leaves the
      // schedulers untouched.
      if(deviceIds.isEmpty()) {
         Log.w("ParallelATQuery", "设备列表为空");
      } else if(this.acquiring) {
         Log.w("ParallelATQuery", "数据采集已在运行");
      } else {
         this.acquiring = true;
         this.startNanos = System.nanoTime();
         this.startMillis = System.currentTimeMillis();
         Log.d("ParallelATQuery", "\u542f\u52a8\u5e76\u884cAT\u67e5\u8be2\u6a21\u5f0f, \u8bbe\u5907\u6570: " + deviceIds.size() + ", \u9ed8\u8ba4\u95f4\u9694: " + this.defaultIntervalMs + "ms");

         // one scheduler per device, using its own interval if set
         for (String deviceId : deviceIds) {
            // getOrDefault returns the default 250 when a device has no entry, so that device is
            // queried at once and then at 250 ms spacing.
            long interval = (Long) this.intervals.getOrDefault(deviceId, this.defaultIntervalMs);
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(deviceId, 1));
            this.executors.put(deviceId, executor);
            // With a fixed delay, the interval runs from the end of one query to the start of the
            // next, so a slow query stretches the period and runs never overlap.
            executor.scheduleWithFixedDelay(new Task(this, 13, deviceId), 0L, interval, TimeUnit.MILLISECONDS);
            Log.d("ParallelATQuery", new StringBuilder("\u8bbe\u5907 ").append(deviceId).append(" \u67e5\u8be2\u5df2\u542f\u52a8, \u95f4\u9694: ").append(interval).append("ms").toString());
         }

      }
   }

   @Override
   public void stop() {
      if (!this.acquiring) {
         return;
      }

      this.acquiring = false;
      Iterator < Map.Entry<String, ScheduledExecutorService> > iterator = this.executors.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<String, ScheduledExecutorService> entry = iterator.next();
         ScheduledExecutorService executor = entry.getValue();
         if(executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts a query that is in progress and drops the pending runs; an
            // executor that is already shut down is skipped.
            executor.shutdownNow();
            Log.d("ParallelATQuery", "\u8bbe\u5907 " + entry.getKey() + " \u67e5\u8be2\u5df2\u505c\u6b62");
         }
      }

      this.executors.clear();
      Log.d("ParallelATQuery", "\u505c\u6b62\u5e76\u884cAT\u67e5\u8be2\u6a21\u5f0f");
   }
}
