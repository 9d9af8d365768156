/*
 * Unmarshals a sample list items response with a JAXB context for GetListItemsResponseInfo. It
 * then checks the item count and the first row's fields, reached through getPagingInfo.
 */
package ro.dalvetec.fsv.sharepoint.webservice.lists.getlistitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

/**
 * A GetListItems response is read into list items whose lookup values are unwrapped.
 */
public class GetListItemsResponseInfoTest {

  @Test
  public void testUnmarshalListItems() throws Exception {
    String xml = "<listitems xmlns='http://schemas.microsoft.com/sharepoint/soap/'"
        + " xmlns:rs='urn:schemas-microsoft-com:rowset' xmlns:z='#RowsetSchema'>"
        + "<rs:data ItemCount='1'><z:row ows_ID='7' ows_FSObjType='7;#1' ows_ServerUrl='/s/Docs/f'/>"
        + "</rs:data></listitems>";
    GetListItemsResponseInfo response = (GetListItemsResponseInfo) JAXBContext
        .newInstance(GetListItemsResponseInfo.class).createUnmarshaller().unmarshal(new StringReader(xml));
    assertEquals("1", response.getPagingInfo().getItemCount());
    ListItem item = response.getPagingInfo().getItems().get(0);
    assertEquals("7", item.getId());
    assertTrue(item.isFolder());
    assertEquals("f", item.getName());
  }
}
