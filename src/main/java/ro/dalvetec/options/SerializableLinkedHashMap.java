package ro.dalvetec.options;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.options.OptionValueWrapper;

/**
 * An extension of the <code>LinkedHashMap</code> which 
 * checks, when is filling, if the object implements PersistentObject.
 * @see <code>LinkedHashMap</code>
 */
@SkipObfuscate(
        classes = SkipLevel.PRIVATE,
        fields =  SkipLevel.PUBLIC,
        methods = SkipLevel.PRIVATE
)
public class SerializableLinkedHashMap<K, V> extends LinkedHashMap<K, V>
{
  /**
   * Invalid object added to map message.
   */
  private static final String INVALID_OBJECT_MESSAGE = "Invalid object added to map, should have been a PersistentObject.";
  /**
   * @see LinkedHashMap#LinkedHashMap().
   */
  public SerializableLinkedHashMap()
  {
  }
  
   
  /**
   * @see LinkedHashMap#LinkedHashMap(int).
   */
  public SerializableLinkedHashMap( int initialCapacity)
  {
    super( initialCapacity);
  }


  /**
   * @see LinkedHashMap#put(K, V).
   * @throws <code>InvalidMapEntryException</code> if key or value is not instance of PersistentObject. 
   */
  public V put(K key, V value) 
  {
    // Key and value are checked before insertion, so a rejected entry leaves the map unchanged.
    // Values may also be OptionValueWrapper instances.
    if( !PersistentObjectUtil.isPersistent( key))
    {
      throw new InvalidMapEntryException( INVALID_OBJECT_MESSAGE); 
    }
    if( !PersistentObjectUtil.isPersistent( value) && (!(value instanceof OptionValueWrapper)))
    {
      throw new InvalidMapEntryException( INVALID_OBJECT_MESSAGE); 
    }
    return super.put( key, value);
  }


  /**
   * @see LinkedHashMap#putAll(Map)
   * @throws InvalidMapEntryException - if <code>map</code> contains a key or a value that is not an instance of <code>PersistentObject</code>.
   */
  @Override
  public void putAll(Map<? extends K, ? extends V> map)
  {
    // Every entry is validated before any is copied, so a map with one bad entry adds nothing. The
    // check is needed here because LinkedHashMap.putAll does not route through put.
    for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();)
    {
      Object key = iterator.next();
      if( !PersistentObjectUtil.isPersistent( key))
      {
        throw new InvalidMapEntryException( INVALID_OBJECT_MESSAGE); 
      }
      if( !PersistentObjectUtil.isPersistent( map.get(key)) )
      {
        throw new InvalidMapEntryException( INVALID_OBJECT_MESSAGE); 
      }
    }
    
    super.putAll( map);
  }
  
  
  /**
   * @return A copy of this map. This copy has the same contents and 
   * implementation, but changes to this copy or the original will NOT be 
   * reflected on the other one. This is a shallow copy, references to the
   * objects in the collections are the same and changes to these objects 
   * are reflected on both copies.    
   *  
   * @see java.lang.Object#clone()
   * @see SerializableLinkedHashMap#clone()
   */
  public Object shallowClone()
  {
    // HashMap.clone copies the table but shares the key and value objects with this map.
    return super.clone();
  }


  /**
   * @return A deep clone of this map. This copy has the same contents and 
   * implementation, but changes to this copy or the original will NOT be 
   * reflected on the other one. A deep clone would mean that besides the
   * map being cloned all the objects in the map would be cloned as well.  
   *  
   * @see java.lang.Object#clone()
   * @see PersistentObjectUtil#deepClone(Object).
   * @see PersistentObject#clone()
   */
  public Object clone()
  {
    // Starts from a shallow copy, then replaces each key and value with a deep clone.
    SerializableLinkedHashMap others = 
      (SerializableLinkedHashMap)super.clone();

    Iterator entries = others.keySet().iterator();
    for(; entries.hasNext();)
    {
      Object key = entries.next();

      Object instance = others.get(key);
      // If the cloned key equals the old one, put replaces the value in place and the insertion
      // order is kept.
      others.put( PersistentObjectUtil.deepClone( key),
              	  PersistentObjectUtil.deepClone(instance));
    }
    return others;
  }
  
  
}
