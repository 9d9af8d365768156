package ro.dalvetec.ecss.extensions.api.webapp.ce;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginLicensingException;
import ro.dalvetec.exml.plugin.PluginManager;
import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.license.info.LicenseInfo;

/**
 * Manages Rooms creation etc.
 * <p>
 * An example of what a client would do:
 * 
 * <pre>
 *  AuthorDocumentModel model = ...
 *  String roomId = RoomsManager.INSTANCE.createRoomFromDocument(model);
 *  
 *  // Get a Room with the given ID, never null
 *  Room room = RoomsManager.INSTANCE.getRoom(roomId).orElseThrow(() -> new RuntimeException());
 * </pre>
 * 
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class RoomsManager {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(RoomsManager.class.getName());

  
  /**
   * Shared instance. The room factory is not looked up here but lazily, on first use.
   */
  public static final RoomsManager INSTANCE = new RoomsManager();

  /**
   * The extension type for Room factories.
   */
  static final String ROOM_EXTENSION_TYPE = "RoomFactory";

  /**
   * The default save strategy.
   */
  public static final SaveStrategy DEFAULT_SAVE_STRATEGY = new DefaultSaveStrategy();

  /**
   * The list of Edit Session Context attributes that must be preserved for the newly created Room.
   */
  private static final List<String> SHARED_CONTEXT_ATTRIBUTES = 
      ImmutableList.<String> builder()
        .add("room-id")
        .add("room-type")
        .add("dita.val.url")
        .add("dita.root.map.url")
        .add("dita.context.guessed")
        .add("KeyscopeStack")
        .add("projectUrl")
        .add("stylesheet-titles")
        .add("editReferencesInPlace")
      .build();
  
  /**
   * The room factory.
   */
  private Optional<RoomFactory> roomFactory;
  
  /**
   * All room created listeners.
   */
  private final List<RoomCreatedListener> roomCreatedListeners = new CopyOnWriteArrayList<>(); 

  /**
   * Creates a new room with the given {@code AuthorDocumentModel}.
   * <p>
   * Uses {@link RoomsManager#DEFAULT_SAVE_STRATEGY DEFAULT_SAVE_STRATEGY}.
   *
   * @param documentModel the document model used for the creation of the new room
   * @return the room ID
   */
  public String createRoomFromDocument(AuthorDocumentModel documentModel) {
    return createRoomFromDocument(documentModel, DEFAULT_SAVE_STRATEGY);
  }
  
  /**
   * Creates a new room with the given {@code AuthorDocumentModel}.
   *
   * @param documentModel the document model used for the creation of the new room
   * @param saveStrategy the save strategy to use for the room.
   * @return the room ID
   */
  public String createRoomFromDocument(AuthorDocumentModel documentModel, SaveStrategy saveStrategy) {
    // The license is checked first, so an unlicensed call fails before the session context is
    // touched or a room is created.
    checkLicense();

    // Set the room's creator.
    EditingSessionContext sessionContext = documentModel.getAuthorAccess().getEditorAccess().getEditingContext();
    // Set before the room is created, so the flag is already on the editing context that the
    // factory reaches through the model.
    sessionContext.setAttribute("room's-creator", true);

    // Create the Room
    String roomId = getRoomFactoryOrThrow().createRoom(documentModel, saveStrategy);

    // Set is the Editing Session's Room ID. This is where we read it from.
    sessionContext.setAttribute("room-id", roomId);

    // Listeners run only after the room ID is stored on the session context.
    callRoomCreatedListeners(roomId);

    return roomId;
  }

  /**
   * Get the room with the given ID. The room is expected to exist in the current VM. Throws if the Concurrent Editing
   * plugin is not available. Returns {@code Optional.empty()} if the room is not present in the current VM (most likely
   * its lifecycle is managed in some other location; see {@link RoomsManager#getRoomTryCreateProxy(String)
   * getRoomTryCreateProxy}).
   *
   * @param roomId the room ID
   * @return the {@code Optional} with the room object or {@code Optional.empty()} if the room does not exist in the
   *         cluster.
   * @throws NoRoomFactoryRegisteredException if it is called when no specific implementation is present of the Web
   *           Author Concurrent Editing Plugin.
   */
  public Optional<Room> getRoom(String roomId) {
    // A null ID returns empty before the factory lookup, so it does not throw even when no plugin
    // provides a factory.
    return roomId == null ? Optional.empty() : Optional.ofNullable(getRoomFactoryOrThrow().getRoom(roomId));
  }
  
  /**
   * Get the room with the given ID. The room is expected to exist in the current VM or in the cluster.
   * If the Room is not present in the current VM, then the manager will fetch the room's details and create a proxy Room
   * object.
   * <p>
   * Returns {@code Optional.empty()} if the roomId is {@code null}.
   * <p>
   * The returned room object should not be modified.
   * 
   * @param roomId the room ID
   * @return A room object or {@code Optional.empty()} if the room ID is {@code null}.
   * @throws NoRoomFactoryRegisteredException if it is called when no specific implementation is present of the Web
   *           Author Concurrent Editing Plugin.
   * @throws RoomProxyCouldNotBeCreatedException if a room proxy could not be created.
   */
  public Optional<Room> getRoomTryCreateProxy(String roomId) throws RoomProxyCouldNotBeCreatedException {
    // As in getRoom, a null ID returns empty without needing a registered factory.
    return roomId == null ? Optional.empty() : Optional.ofNullable(getRoomFactoryOrThrow().getRoomTryCreateProxy(roomId));
  }
  
  /**
   * Checks whether the room functionality is available.
   * @return {@code true} if the room functionality is enabled (i.e. the plugin provides a {@link RoomFactory}) and
   *         {@code false} otherwise.
   */
  public boolean isEnabled() {
    // Runs the lazy factory lookup but never throws; it is the way to test availability before
    // calling the throwing methods.
    return getRoomFactory().isPresent();
  }

  private RoomFactory getRoomFactoryOrThrow() {
    return getRoomFactory().orElseThrow(NoRoomFactoryRegisteredException::new);
  }
  
  /**
   * Synchronized so the plugin scan and attribute registration run only once. A null field means
   * "not looked up yet". A cached Optional.empty() means "no factory", and plugins are then never
   * rescanned, even if one is added later.
   */
  private synchronized Optional<RoomFactory> getRoomFactory() {
    if (roomFactory == null) {
      // Only the first RoomFactory extension found across all plugins is used; any others are
      // ignored.
      roomFactory = PluginManager.getInstance().getPlugins().stream()
          .flatMap(plugin -> plugin.getDescriptor().getExtensions(ROOM_EXTENSION_TYPE).stream())
          .findFirst()
          .map(RoomsManager::getRoomFactory);
      if (roomFactory.isPresent()) {
        // The shared context attributes are registered once, when the factory is first found.
        for (String contextAttribute : SHARED_CONTEXT_ATTRIBUTES) {
          roomFactory.get().addCommonEditingContextAttribute(contextAttribute);
        }
      } 
    }
    
    return roomFactory;
  }

  private static RoomFactory getRoomFactory(PluginDescriptor.PluginExtensionDescription description) {
    // The extension is assumed to be a RoomFactory; any other type fails here with a
    // ClassCastException.
    return (RoomFactory) description.getPluginExtension();
  }

  /**
   * Check the licence which allows for concurrent editing. If the licence does not cover this feature, then
   * the {@link Room} cannot be created.
   */
  private static void checkLicense() {
    // When no license information is available, the check passes; it only throws when the features
    // are known and lack concurrent editing.
    getCurrentLicenseInformation().map(LicenseInfo::getFeatures).ifPresent(features -> {
      if (!features.contains("Conc")) {
        throw new PluginLicensingException("Your current license key does not cover the concurrent editing functionality.");
      }
    });
  }

  private static Optional<LicenseInfo> getCurrentLicenseInformation() {
    // A null current FeatureSettings or null license information both give empty.
    return Optional.ofNullable(FeatureSettings.getInstance()).flatMap(featureSetting -> Optional.ofNullable(featureSetting.getLicenseInfo()));
  }
  
  /**
   * Add a room created listener.
   * 
   * @param listener the listener to add
   */
  public void addRoomCreatedListener(RoomCreatedListener listener) {
   // The copy-on-write list allows add and remove while notification runs. Duplicates are kept, so
   // a listener added twice is called twice.
   roomCreatedListeners.add(listener);
  }
  
  /**
   * Remove a room created listener.
   * 
   * @param listener the listener to remove.
   */
  public void removeRoomCreatedListener(RoomCreatedListener listener) {
    // Removes one occurrence of the listener.
    roomCreatedListeners.remove(listener);
  }
  
  /**
   * Call the room created listeners.
   * 
   * @param roomId The new created room id
   */
  private void callRoomCreatedListeners(String roomId) {
    // Each listener is isolated: any Throwable is logged and the remaining listeners still run.
    // The room stays created.
    roomCreatedListeners.forEach(listener -> {
      try {
        listener.roomCreated(roomId);
      } catch (Throwable e) {
        logger.warn("Error calling 'room created' listener for room " + roomId, e);
      }
    });
  }
  
  /**
   * Exception thrown when no {@link RoomFactory} is registered.
   */
  private static class NoRoomFactoryRegisteredException extends RuntimeException {

    /**
     * Constructor.
     */
    public NoRoomFactoryRegisteredException() {
      super("The Web Author Concurrent Editing Plugin is not available.");
    }
    
    /**
     * Serial UID
     */
    private static final long serialVersionUID = -9211819699526881571L;
  }
}
