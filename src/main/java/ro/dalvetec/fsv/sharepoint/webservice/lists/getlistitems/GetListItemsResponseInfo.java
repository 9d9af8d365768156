/*
 * Maps a GetListItems "listitems" response via JAXB field access. The root's rowset-namespace
 * "data" element is bound into the nested PagingInfo. Its attributes carry the next-page position
 * and the item count, and its "row" children become ListItem objects. JAXB fills the private
 * fields directly, so the getters only read what unmarshalling stored. A caller goes from
 * getPagingInfo to the PagingInfo getters to reach the rows.
 */
package ro.dalvetec.fsv.sharepoint.webservice.lists.getlistitems;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;

/**
 * <p> GetListItemsResponse XML deserialization descriptor. </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(
    name="listitems", namespace="http://schemas.microsoft.com/sharepoint/soap/")
@SkipObfuscate(fields=SkipLevel.PRIVATE, methods=SkipLevel.PRIVATE, classes=SkipLevel.PRIVATE)
public class GetListItemsResponseInfo {
  
  /**
   * Paging information.
   */
  @XmlElement(name="data", namespace="urn:schemas-microsoft-com:rowset")
  private PagingInfo pagingInfo = null;

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // The paging part is printed through PagingInfo.toString, or as "null" when no data element
    // was bound.
    StringBuilder builder = new StringBuilder();
    builder.append("GetListItemsResponseInfo [pagingInfo=");
    builder.append(pagingInfo);
    builder.append("]");
    return builder.toString();
  }

  /**
   * Stays null when the response has no "data" element in the rowset namespace, so callers must
   * check it before reading paging values.
   */
  public PagingInfo getPagingInfo() {
    return pagingInfo;
  }

  /**
   * <p> Paging information descriptor. </p>
   */
  public static class PagingInfo {
    
    /**
     * Position for the next page.
     */
    @XmlAttribute(name="ListItemCollectionPositionNext", namespace="")
    private String nextPosition = null;
    
    /**
     * Item count.
     */
    @XmlAttribute(name="ItemCount", namespace="")
    private String itemCount = null;
    
    /**
     * List items.
     */
    @XmlElement(name="row", namespace="#RowsetSchema")
    private List<ListItem> items = new ArrayList<ListItem>();

    /**
     * Raw text of the ListItemCollectionPositionNext attribute, or null when the attribute is
     * absent.
     */
    public String getNextPosition() {
      return nextPosition;
    }

    /**
     * The count is kept as the attribute's string and is never parsed to a number here.
     */
    public String getItemCount() {
      return itemCount;
    }

    /**
     * Returns the field itself rather than a copy, so a caller's changes alter this object; it
     * starts as an empty list.
     */
    public List<ListItem> getItems() {
      return items;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
      // Appending the list calls each ListItem.toString, so the output holds every property of
      // every row.
      StringBuilder builder = new StringBuilder();
      builder.append("PagingInfo [nextPosition=");
      builder.append(nextPosition);
      builder.append(", itemCount=");
      builder.append(itemCount);
      builder.append(", items=");
      builder.append(items);
      builder.append("]");
      return builder.toString();
    }
  }

}
