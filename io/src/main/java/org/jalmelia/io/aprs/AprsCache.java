package org.jalmelia.io.aprs;

import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jalmelia.io.aprs.event.AprsCacheListener;
import org.jalmelia.io.aprs.event.AprsEvent;

/**
 * Cache of AprsStation objects keyed by source callsign, bounded in size 
 * and in station lifetime. Listeners are notified when stations are 
 * created, changed or removed.
 */
public class AprsCache
{
   /**
    * STATION_LIMIT caps the number of cached stations; the same limit and lifetime are also passed
    * to every AprsStation.
    */
   public final static int    STATION_LIMIT = 1000;
   public final static int    PACKET_LIMIT  = 2000;
   public final static long   PACKET_LIFETIME = 12000L;
   
   private final int limit;
   private final long lifetime;
   private final LRUCache cache;
   private final List<AprsCacheListener> listeners = 
                    new ArrayList<AprsCacheListener>();
   private final AprsVicinityPlot plot; 
   
   public AprsCache( )
   {
      this( STATION_LIMIT, PACKET_LIFETIME, new AprsVicinityPlot( ) );
   }
   
   public AprsCache( int limit, long lifetime, AprsVicinityPlot plot )
   {
      this.limit = limit;
      this.lifetime = lifetime;
      this.plot = plot;
      cache = new LRUCache(limit, lifetime);
   }
   
   public boolean contains( AprsReport aprs )
   {
      final AprsStation s = cache.get( aprs.getSrcCall() );
      
      return s != null ? s.contains(aprs) : false;      
   }
   
   public boolean contains( String callSign )
   {
      return cache.containsKey( callSign );
   }
   
   public AprsStation get( String callSign )
   {
      return cache.get( callSign );
   }
   
   /**
    * Stations are keyed by source callsign; MODIFIED fires only when update reports a change, and
    * DETECTED fires on every insert.
    */
   public AprsStation cache( final AprsReport aprs )
   {
      try
      {
         final String sc = aprs.getSrcCall();
         AprsStation s   = cache.get( sc );
         
         if ( s != null )
         {
            // changed
            if ( s.update( aprs ))
               fireOnChange(s, AprsEvent.MODIFIED);
         }
         else
         {
            // created
            cache.put(sc, s = create( aprs ));
            fireOnChange(s, AprsEvent.DETECTED);
         }
      
         return s;
      }
      finally
      {
         // Runs even if update or a listener throws, so stale stations are expired after every
         // call.
         cache.purge(false);
      }
   }
   
   public void purge ( boolean deep )
   {
      cache.purge(deep);
   }
   
   public boolean addListener( AprsCacheListener listener )
   {
      synchronized ( listeners )
      {
         return listeners.add(listener);
      }
   }
   
   public boolean removeListener( AprsCacheListener listener )
   {
      synchronized ( listeners )
      {
         return listeners.remove(listener);
      }
   }
   
   /**
    * Override this to provide Station reports and extenders
    * 
    * @param aprs
    * @return
    */
   protected AprsStation create( AprsReport aprs )
   {
      if ( aprs instanceof AprsPosition)
      {
         String status = null;
         
         final Point p = ((AprsPosition) aprs).getPoint();
         
         // A position without a point takes its status from the vicinity station but keeps a null
         // location.
         if ( p == null )
         {
            final AprsStation s = plot.vicinity(aprs.getSrcCall(), this);
            
            status = s.getStatus();
         }
         else
            status = aprs.getComment();
         
         return create( aprs.getSrcCall(), aprs.getPath(), status, p );
      }
      
      // fallback to vicinity AprsStation implementation
      final AprsStation s = plot.vicinity(aprs.getSrcCall(), this);
      
      return create( aprs.getSrcCall(), aprs.getPath(), s.getStatus(), 
                     s.getLocation());
   }
   
   protected AprsStation create( String callSign, String path, String status, 
                                 Point location )
   {
      return new AprsStation( callSign, path, status, location, limit, lifetime );
   }
   
   protected AprsCacheListener[] getListeners( )
   {
      synchronized ( listeners )
      {
         // The copy is made under the lock, so dispatch runs outside it and listeners may add or
         // remove themselves while an event is delivered.
         return listeners.toArray( new AprsCacheListener[0] );
      }      
   }
   
   private void fireOnChange ( AprsStation station, int type )
   {
      final AprsEvent e = new AprsEvent(this, station, type);
      
      for ( AprsCacheListener it : getListeners() )
         it.onAprsCacheChange(e);
   }
   
   /**
    * Built in access order, so iteration and the eldest entry follow the least recent put or get.
    */
   private class LRUCache extends LinkedHashMap<String, AprsStation>
   {
      private static final long serialVersionUID = 1L;
      private final int limit;
      private final long lifetime;
      
      public LRUCache( int limit, long lifetime )
      {
         super( 16, 0.75f, true );
         this.limit = limit;
         this.lifetime = lifetime;
      }
      
      public void purge ( boolean deep )
      {         
         // Keys are collected first and removed afterwards, since removing while iterating
         // entrySet would throw ConcurrentModificationException.
         final List<String>      garbage  = new ArrayList<String>( );
         final List<AprsStation> stations = new ArrayList<AprsStation>( );
         
         for ( Map.Entry<String, AprsStation> it : this.entrySet() )
         {
            final AprsStation s = it.getValue();
            
            if ( s.getUpdateAge() > lifetime )
            {
               garbage.add( it.getKey() );
               stations.add( s );
            }
            else
               s.purge( );
         }
         
         // Listeners hear of removals (DISPOSED) only after the map is updated.
         this.keySet().removeAll( garbage );
         
         // deleted
         for ( AprsStation it : stations )
            fireOnChange( it, AprsEvent.DISPOSED );
         
      }

      @Override
      protected boolean removeEldestEntry( Map.Entry<String, AprsStation>  eldest )
      {
         // Checked on each put: at most one eldest entry goes when it is stale or the map exceeds
         // limit, and no DISPOSED event is fired for it.
         return (eldest.getValue().getUpdateAge() > lifetime || size() > limit);
      }
   }
}
