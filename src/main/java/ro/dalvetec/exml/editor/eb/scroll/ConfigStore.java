package ro.dalvetec.exml.editor.eb.scroll;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * The Markdown page's exporters, one for each output format, shared by the export actions and
 * the preview.
 */
public class ConfigStore {

  /** The exporters by output format: DITA topic, lightweight DITA (XDITA) topic and HTML. */
  public static final Map<TopicFormat, ExporterBase> exporters;
  static {
    Map<TopicFormat, ExporterBase> map = new EnumMap<>(TopicFormat.class);
    map.put(TopicFormat.DITA, new DitaTopicExporter());
    map.put(TopicFormat.LWDITA, new XditaTopicExporter());
    map.put(TopicFormat.HTML, new HtmlExportAction());
    exporters = Collections.unmodifiableMap(map);
  }

  /**
   * @param format The output format.
   * @return The exporter for the format, <code>null</code> for none.
   */
  public ExporterBase getExporter(TopicFormat format) {
    return format != null ? exporters.get(format) : null;
  }

  /**
   * @return The formats that have an exporter, in declaration order.
   */
  public Set<TopicFormat> getFormats() {
    return exporters.keySet();
  }
}
