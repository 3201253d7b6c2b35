/*
 * Runs the episode-list screen: it builds or loads a playlist, shows it through a PlaylistAdapter,
 * and drives playback and downloads through two bound services, the player service and the
 * audio-cache service. Requests mostly go out as startService intents and results come back as
 * broadcasts handled by the four receiver classes, which write into this activity's
 * package-visible fields. onStart binds both services and registers the receivers, and onStop
 * saves the playlist, unbinds and unregisters, so every service field may be null and most methods
 * check first. List positions map to playlist indices through positionOffset, and context-menu
 * group ids route each menu choice.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast20212 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so one instance serves every activity. It is used only in onCreate to pick the
     * action-bar resource named "list".
     */
    private final static ThemeHelper themeHelper;

    static {
        themeHelper = new ThemeHelper();
    }

    /**
     * -1 means not yet resolved. onCreate then asks ActionBarHelper once, and the value is later
     * used for theming and the app name in share text.
     */
    int themeId;
    /**
     * Static and true by default. When false, onCreateContextMenu omits the download and
     * download-and-play choices for every instance.
     */
    private static boolean downloadOptionsEnabled = true;
    /**
     * Replaced on each onStart from PodcastPreferences.
     */
    private PlayMode playMode;
    /**
     * Display rotation taken at the end of onCreate; it stays -1 if no display was returned.
     */
    private int lastRotation;
    /**
     * setRepeatMode reuses this one toast, so quick repeat toggles replace its text instead of
     * stacking several toasts.
     */
    private Toast toast;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the activity,
     * which for an activity is the main thread. Runnables posted to it may touch views.
     */
    private final Handler handler;
    private ServiceConnection audioServiceConnection;
    /**
     * isServiceBound and isServiceBinding together keep bindAudioService from binding twice.
     * onStop clears both after unbinding.
     */
    boolean isServiceBound;
    private boolean isServiceBinding;
    private ServiceConnection audioCacheConnection;
    /**
     * Same pair of flags for the cache service, checked in onStart before binding and cleared in
     * onStop.
     */
    boolean isAudioCacheBound;
    private boolean isAudioCacheBinding;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then set to null so it is
     * applied only once.
     */
    private Parcelable listState;

    private ImageView backgroundImage;
    /**
     * Kept so the text survives recreation under the StatusText bundle key.
     */
    private String statusText;
    /**
     * Cached lookup of R.id.track_title. playTrack and onStop reset it to null, so the next
     * setStatusText finds the view again.
     */
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView currentTimeView;

    /**
     * Inflated by onCreateDialog for dialog 2, filled by onPrepareDialog, and read for its scroll
     * in onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Saved as ShowingTrackInfo. onPrepareDialog fills the info dialog only while it is true.
     */
    boolean isShowingTrackInfo;
    /**
     * The item whose info dialog 3 is fetching. applyTrackMetadata and open failures clear it, and
     * while set it is saved as GettingTrackInfo.
     */
    AudioItem trackInfoItem;
    /**
     * Scroll offset of the info dialog, saved only while that dialog is showing and restored with
     * a default of 0.
     */
    int trackInfoScrollY;
    /**
     * These trackInfo strings are the text shown in dialog 2. A null or empty value hides its
     * heading, rule and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running metadata task. onDestroy cancels it with interruption, and applyTrackMetadata
     * drops the reference once a result is applied.
     */
    LoadTask pendingTask;
    private PeriodicUpdater rowUpdater;
    /**
     * The field is volatile so a value written off the main thread is seen by the next read.
     * isNewMetadataUri compares against it, and it is saved under the "LastBad7Html" bundle key.
     */
    volatile String lastBadMetadataUri;
    Runnable hideProgressRunnable;
    /**
     * Kept only while needsRefreshAction is true, so showRefreshProgress can swap a spinner into
     * it.
     */
    private MenuItem refreshMenuItem;
    /**
     * True means a spinner was asked for before the refresh item existed, and onCreateOptionsMenu
     * shows it then. It is saved as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it for expandable
     * playlists.
     */
    private boolean needsRefreshAction;
    /**
     * True when the playlist goes through the manager service. It gates reloading in onRestart and
     * saving in onStop.
     */
    private boolean isPlaylistExpandable;
    /**
     * One-shot flag. When set, updateListAdapter starts track 0 if the player is stopped, or
     * paused on another playlist, and then clears it; onCreate resets it to false.
     */
    boolean needsListRefresh;
    // Added to list positions to get playlist indices
    private int positionOffset;
    /**
     * onStop cancels it with interruption and clears the reference.
     */
    CacheLoadTask cacheLoadTask;

    /**
     * groups 1, 2 and 3 of onContextItemSelected act only when their flag is true, and all three
     * start false in the constructor.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    /**
     * Starts true. It gates both the share context item and its handler.
     */
    private boolean shareEnabled;
    /**
     * Starts false. While false, onCreateOptionsMenu removes the share item.
     */
    private boolean showShareAction;

    /**
     * Set true in onRetainNonConfigurationInstance and false again in onPause.
     */
    private boolean isRetainingInstance;

    /**
     * The playlist this screen shows. The playlist receiver may replace the whole object, so
     * references to an earlier instance can go stale.
     */
    Playlist playlist;
    CacheStore cacheLoadStore;

    /**
     * Null while unbound. onDestroy clears audioService as well, and every use checks for null or
     * calls isPlayingThisPlaylist first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * Created and registered in onStart only when null, unregistered and nulled in onStop, so each
     * receiver is registered at most once at a time.
     */
    private Podcast20212$AudioServiceReceiver audioServiceReceiver;
    private Podcast20212$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast20212$SetRingtoneReceiver ringtoneReceiver;
    private Podcast20212$PlaylistManagerReceiver playlistReceiver;

    // Context menu groups
    private static final int SHARE_GROUP = 4;
    /**
     * onContextItemSelected switches on the group id written here. Groups 1, 2, 3 and 6 are read
     * there as plain literals.
     */
    private static final int DOWNLOAD_AND_STREAM_GROUP = 11;
    /**
     * Groups 11 to 19 are added by onCreateContextMenu. Each item's id carries the list position,
     * not the playlist index.
     */
    private static final int DOWNLOAD_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_GROUP = 13;
    private static final int STREAM_GROUP = 14;
    private static final int PLAY_GROUP = 15;
    private static final int PAUSE_GROUP = 16;
    private static final int STOP_GROUP = 17;
    private static final int REWIND_GROUP = 18;
    private static final int DELETE_GROUP = 19;

    /**
     * Builds the service connections, handler, row updater and hide-progress runnable once per
     * instance, before any lifecycle callback can use them.
     */
    public Podcast20212() {
        super();
        themeId = -1;
        playMode = PlayMode.STREAM;
        lastRotation = -1;
        toast = null;
        isServiceBound = false;
        isServiceBinding = false;
        audioServiceConnection = new PlayerServiceConnection(this);
        audioCacheConnection = new CacheServiceConnection(this);
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        showShareAction = false;
        handler = new Handler();
        rowUpdater = new PeriodicUpdater(new PeriodicUpdateCallback(this));
        hideProgressRunnable = new HideProgressRunnable(this);
    }

    /**
     * Builds the share line "title (artist, album, date) uri", keeping only the parts that are
     * present, and wraps it in the listening_to string. For example, title T, artist A, no album
     * and a date give "T (A, <date>) <uri>". With no title the URI alone is used, and with neither
     * the template is filled with an empty string.
     */
    private String buildListeningText(final AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            final String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String date = audioItem.getDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                String label = title;
                // Parentheses appear only when at least one detail exists; a bare title is
                // followed directly by the space and the URI.
                if (hasArtist || hasAlbum || hasDate) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        // Dates are parsed by DateParser and formatted with the same flags in all
                        // three branches, so the date looks alike whichever parts precede it.
                        if (hasDate) {
                            // The result of DateParser.parse is dereferenced directly, so the date
                            // string is expected to parse. The date is shown abbreviated and
                            // without a time.
                            details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasAlbum) {
                        details = details + album;
                        if (hasDate) {
                            details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasDate) {
                        details = details + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    label = details + ")";
                }
                String prefix = label;
                // The label here always holds the non-empty title, so a single space always
                // separates it from the URI.
                if (label.length() > 0) {
                    prefix = label + " ";
                }
                text = prefix + audioItem.getUri();
            }
            else {
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUri();
                }
            }
        }
        return this.getString(R.string.listening_to, text);
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, a non-live item. It
     * then hands the item, the playlist folder and the type to SetRingtoneService. Each failed
     * check shows its own long toast instead, and the type name in those toasts comes from
     * getRingtoneTypeName.
     */
    private void setAsRingtone(final int index, final int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem audioItem;
                if (this.playlist.isValidIndex(index)) {
                    audioItem = this.playlist.getItem(index);
                }
                else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
                        boolean hasPhone;
                        // PHONE_TYPE_NONE marks a device without telephony. A null
                        // TelephonyManager is treated as having a phone.
                        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                            hasPhone = false;
                        }
                        else {
                            hasPhone = true;
                        }
                        // Notification and alarm sounds may still be set on a phone-less device;
                        // only the call ringtone is refused there.
                        if (hasPhone || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.zenbetro.rodziahabdulrahman.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.zenbetro.rodziahabdulrahman.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            intent.putExtra("com.zenbetro.rodziahabdulrahman.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            this.startService(intent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis through as
     * MAX_AGE_MILLISECS. The result arrives at the playlist receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED. onCreate passes a day or 0, and onRestart a day.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.action.LOAD", null, this, Podcast20212_PlaylistManager.class);
        intent.putExtra("com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.FILENAME", "Podcast20212_playlist.json");
        intent.putExtra("com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Creates the adapter on the first call; later calls hand it the current playlist and cache
     * service. It then restores the list scroll from the listIndex and listTop preferences that
     * savePlaybackState writes, so every playlist refresh returns the list to the last saved
     * position. A null view makes the whole method do nothing.
     */
    void updateListAdapter(final ListView view) {
        if (view != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, this.audioCacheService));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                    // A null cache service is not pushed, so the adapter keeps whichever one it
                    // last had.
                    if (this.audioCacheService != null) {
                        playlistAdapter.setCacheService(this.audioCacheService);
                    }
                }
            }
            final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // With nothing saved, the defaults 0 and 0 put the first row at the top.
                this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }
            // Autostart needs both a playlist and a bound service; if either is missing the flag
            // stays set for a later call.
            if (this.needsListRefresh && this.playlist != null && this.audioService != null) {
                final boolean playingThisPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // A service paused on another playlist starts track 0 here, while one paused on
                // this playlist is left alone so playback can resume where it was.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !playingThisPlaylist)) {
                    this.playTrack(0);
                }
                this.needsListRefresh = false;
            }
        }
    }

    /**
     * Clears pendingTask and trackInfoItem first, so onDestroy no longer cancels the finished task
     * and onSaveInstanceState no longer records a fetch in progress. The view update itself is
     * posted to the handler, whose thread may touch views.
     */
    void applyTrackMetadata(final AudioItem audioItem, final StreamMetadata streamMetadata) {
        this.pendingTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new ApplyMetadataRunnable(this, audioItem, streamMetadata));
        }
    }

    /**
     * Fills the info-dialog fields for a live stream. With real metadata, the title gets the
     * current song two line breaks below it, and the server block lists status, current and unique
     * listeners, peak, maximum and bitrate on separate lines. With null or empty metadata only the
     * title remains and the server block is empty, which hides that section; artist, album and
     * year are always blanked.
     */
    static void setStreamTrackInfo(final Podcast20212 podcast, final AudioItem audioItem, final StreamMetadata streamMetadata) {
        // StreamMetadata.empty() is compared by reference, so a different object with empty values
        // takes the first branch.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            final String separator = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = audioItem.getTitle() + separator + separator + streamMetadata.getSongTitle();
            }
            else {
                podcast.trackInfoTitle = audioItem.getTitle();
            }
            // A status of 0 shows offline; any other value shows online.
            podcast.trackInfoShoutcast = new StringBuilder()
                    .append(streamMetadata.getStatus() != 0
                            ? podcast.getString(R.string.metadata_status_online)
                            : podcast.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(podcast.getString(R.string.metadata_current_listeners,
                            streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners()))
                    .append(separator)
                    .append(podcast.getString(R.string.metadata_peak_listeners,
                            streamMetadata.getPeakListeners()))
                    .append(separator)
                    .append(podcast.getString(R.string.metadata_max_listeners,
                            streamMetadata.getMaxListeners()))
                    .append(separator)
                    .append(podcast.getString(R.string.metadata_bitrate,
                            streamMetadata.getBitrate()))
                    .toString();
        }
        else {
            podcast.trackInfoTitle = audioItem.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Applies the mode to the service and the playlist, then persists its enum name under
     * "REPEAT_MODE" in the SoundBoardActivity preferences file. A null or empty message skips the
     * toast, which keeps the options-menu path silent.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        // The service and the playlist are updated separately because either may be absent;
        // whichever exists gets the mode.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.zenbetro.rodziahabdulrahman.SoundBoardActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the mode is stored before any toast appears.
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                // Created once with empty text and reused; setText followed by show replaces
                // whatever repeat message is already on screen.
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the service gives for that URI. While the service is unbound it returns false even if
     * the file is on disk.
     */
    static boolean hasCachedFile(final Podcast20212 podcast, final String uri) {
        return podcast.audioCacheService != null && uri != null && uri.length() > 0
                && new File(podcast.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Null never counts as new. Any other URI counts as new unless it is the last one whose stream
     * metadata could not be read.
     */
    boolean isNewMetadataUri(final String uri) {
        return uri != null && !uri.equals(this.lastBadMetadataUri);
    }

    /**
     * Starts the item at index. It marks the item current in the playlist, gives the playlist to
     * the service, and sends the service's play action with the index. When the cache holds a
     * saved position of 0 or more, SEEK_TO is added. With no service nothing is sent, although the
     * current index has already moved.
     */
    void playTrack(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        // getListAdapter is dereferenced without a check, so this must not run before
        // updateListAdapter has installed an adapter. The index must be a valid adapter position.
        final AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(index);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.syncPlaylist();
            this.audioService.setUserAction(true);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.TRACK_INDEX", index);
            if (this.audioCacheService != null) {
                final int savedPosition = this.audioCacheService.getProgress(audioItem.getUri());
                // A negative value means no saved position, so SEEK_TO is omitted. A saved 0 is
                // still sent and seeks to the start.
                if (savedPosition >= 0) {
                    intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.SEEK_TO", savedPosition);
                }
            }
            this.startService(intent);
            // Cleared so the next setStatusText looks the view up again.
            this.trackTitleView = null;
            // When not yet bound, the same play intent is used to bind. The binding flag is set
            // first, so bindAudioService will not start a second bind meanwhile.
            if (!this.isServiceBound) {
                this.isServiceBinding = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Aligns a fresh playlist with the player service before handing it over. If the service holds
     * the same playlist in a different state, the current track is carried over: first by the
     * service's own index when it still points at the service's current item, else by finding that
     * item in the new list, by item then by URI. Player state is copied whenever the service has a
     * playlist. Unless the service holds a different playlist, the new one is then set on the
     * service and synced.
     */
    static void reconcilePlaylist(final Podcast20212 podcast, final Playlist playlist) {
        if (podcast.audioService != null && playlist != null) {
            final Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.matches(podcast.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        // A different playlist on the service is left untouched: it is neither
                        // replaced nor synced.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // If neither the item search nor the URI search finds the track, index stays
                    // -1, isValidIndex fails and the loaded current index is kept.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), podcast.audioService.getCurrentItem())) {
                        final AudioItem currentItem = podcast.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Also reached when the playlists match, so the player state is refreshed even for
                // an identical playlist.
                playlist.setPlayerState(podcast.audioService.getPlayerState());
            }
            // Also reached when the service has no playlist at all, so a fresh service receives
            // this one.
            podcast.audioService.setPlaylist(playlist);
            podcast.audioService.syncPlaylist();
        }
    }

    /**
     * Stores the text for the StatusText bundle key and writes it to the track-title view when one
     * exists. The view is looked up lazily and cached.
     */
    void setStatusText(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * Maps a RingtoneManager type to its display string. Any value other than TYPE_ALARM,
     * TYPE_NOTIFICATION or TYPE_RINGTONE throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int type) {
        String name = null;
        switch (type) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
            case RingtoneManager.TYPE_ALARM: {
                name = this.getString(R.string.alarm_sound);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = this.getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                name = this.getString(R.string.ringtone);
                break;
            }
        }
        return name;
    }

    /**
     * Builds the playlist from bundled resources, parks it in the manager's static slot, and asks
     * the manager service to expand it from the track file, title, description and type arrays and
     * to save afterwards. The result comes back as PLAYLIST_EXPANDED, and the spinner shows until
     * then. If the builder returns null, a toast is shown and the list is refreshed with the
     * existing playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast20212_PlaylistManager.class);
        final Playlist expanded = new PlaylistExpander(this).setName("Podcast20212/podcast_playlist_582366_548182_20212")
                .setTrigger(ExpandTrigger.MANUAL).setShuffleMode(this.getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity("com.zenbetro.rodziahabdulrahman.Podcast20212_Episode").build();
        if (expanded != null) {
            // The same static slot is where the playlist receiver reads the expanded playlist
            // later.
            Podcast20212_PlaylistManager.setPlaylist(expanded);
            intent.putExtra("com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast20212_track_files);
            intent.putExtra("com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast20212_track_titles);
            intent.putExtra("com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast20212_track_descriptions);
            intent.putExtra("com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast20212_track_types);
            intent.putExtra("com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.FILENAME", "Podcast20212_playlist.json");
            intent.putExtra("com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }
    }

    /**
     * Picks the shuffle mode from the playlist first, then from the service, then SEQUENTIAL when
     * neither exists. The result is null only if the chosen source returns null.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.getShuffleMode();
            }
            else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            }
            else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Saves the first visible row and its pixel offset for updateListAdapter to restore. When a
     * playlist exists it also saves the player state name and current index. For example, a list
     * scrolled so row 5 is first and shifted 20 px up saves listIndex 5 and listTop -20.
     */
    private void savePlaybackState() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        // An empty list has no child 0, so an offset of 0 is saved.
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists, and isSamePlaylist matches the
     * service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Builds a plain-text ACTION_SEND intent. While the service is started it uses the service's
     * now-playing text, unless that is empty or the no_track string, followed by the current URI.
     * Otherwise it describes the playlist's current item. When both give nothing, it shares the
     * app name in the listening_to line.
     */
    private Intent buildShareIntent() {
        String s = "";
        if (this.audioService != null && this.audioService.isStarted()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            // The no_track placeholder is never shared as if it were a title.
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                s = this.getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null) {
                if (s.length() > 0) {
                    s = s + " ";
                }
                s = s + currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            s = this.buildListeningText(this.playlist.getCurrentItem());
        }
        if (s.length() == 0) {
            s = this.getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, s);
        return intent;
    }

    /**
     * Looks up the time_current view lazily and caches it in currentTimeView. Nothing is written
     * when the layout has no such view.
     */
    static void setCurrentTime(final Podcast20212 podcast, final String text) {
        if (podcast.currentTimeView == null) {
            podcast.currentTimeView = (TextView)podcast.findViewById(R.id.time_current);
        }
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setText(text);
        }
    }

    /**
     * When the refresh item exists, its action view becomes an indeterminate progress bar.
     * Otherwise the request is recorded in refreshInProgress so onCreateOptionsMenu can show it
     * once the item exists.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
        }
        else {
            this.refreshInProgress = true;
        }
    }

    /**
     * Restores the normal refresh item and drops any pending request, so a spinner requested
     * before the menu existed will not appear later.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshInProgress = false;
    }

    /**
     * Replaces cacheLoadTask with a new CacheLoadTask on each call. onStop cancels whichever one is
     * current.
     */
    static void startCacheLoadTask(final Podcast20212 podcast) {
        podcast.cacheLoadTask = new CacheLoadTask(podcast);
        if (podcast.cacheLoadTask != null) {
            podcast.cacheLoadTask.execute();
        }
    }

    /**
     * Parks the current playlist in the manager's static slot, null included, and asks the manager
     * to save it under the playlist file name. The PLAYLIST_SAVED reply is ignored by the playlist
     * receiver.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.action.SAVE", null, this, Podcast20212_PlaylistManager.class);
        intent.putExtra("com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.FILENAME", "Podcast20212_playlist.json");
        Podcast20212_PlaylistManager.setPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Binds the player service at most once. The binding flag is set before bindService, so
     * repeated calls from onStart, the cache receiver and elsewhere do not stack binds. Player
     * type 2 is the same value onClick sends with play.
     */
    final void bindAudioService() {
        if (this.isServiceBound || this.isServiceBinding) {
            return;
        }
        this.isServiceBinding = true;
        final Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.audio.action.START", null, this, AudioService.class);
        intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", 2);
        this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Tracker.backPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player buttons. Play gives the playlist to the service and plays its current
     * index. Pause and stop send the service's actions. Previous and next go to the service only
     * while it plays this playlist; otherwise they move the playlist's cursor and redraw the list.
     * The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
     * step.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.syncPlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex;
                    if (this.playlist != null) {
                        // getCurrentIndex may be -1 when no track is current; it is sent
                        // unchanged. 0 is used only when there is no playlist.
                        trackIndex = this.playlist.getCurrentIndex();
                    }
                    else {
                        trackIndex = 0;
                    }
                    intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", 2);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.movePrevious();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveNext(AdvanceTrigger.MANUAL);
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else {
                if (id == R.id.indicator_shuffle_box) {
                    if (this.getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                        ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                        this.getString(R.string.audio_shuffle_is_on);
                    }
                    else {
                        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                        this.getString(R.string.audio_shuffle_is_off);
                    }
                    return;
                }
                if (id == R.id.indicator_repeat_box) {
                    // Without a playlist the cycle starts from OFF, so the first tap sets
                    // ONE_TRACK on the service and in the preferences only.
                    RepeatMode repeatMode = (this.playlist != null) ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                    switch (repeatMode) {
                        case OFF: {
                            this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the chosen context-menu action. The item id is the list position set in
     * onCreateContextMenu, turned back into a playlist index with positionOffset, and the group id
     * selects the action. Every recognised group returns true even when its checks fail and
     * nothing happens; unknown groups and an id of -1 go to super.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        boolean onContextItemSelected = false;
        final int itemId = menuItem.getItemId();
        Intent shareIntent = null;
        if (itemId != -1) {
            // Example: with positionOffset 2, item id 3 gives playlist index 5.
            final int index = itemId + this.positionOffset;
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (this.ringtoneEnabled) {
                        this.setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.notificationEnabled) {
                        this.setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.alarmEnabled) {
                        this.setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                        break;
                    }
                    break;
                }
                case SHARE_GROUP: {
                    if (this.shareEnabled) {
                        if (this.playlist != null) {
                            final AudioItem sharedItem = this.playlist.getItem(index);
                            if (sharedItem != null) {
                                String text = this.buildListeningText(sharedItem);
                                if (text.length() == 0) {
                                    // The share text falls back to the app name in the
                                    // listening_to line when the built text is empty.
                                    text = this.getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
                                }
                                final Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                                shareIntent = intent;
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem infoItem = this.playlist.getItem(index);
                        if (infoItem != null) {
                            this.trackInfoItem = infoItem;
                            // Dialog 3 is the progress dialog, and its onPrepareDialog step starts
                            // the metadata fetch for trackInfoItem.
                            this.showDialog(3);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case DOWNLOAD_GROUP: {
                    if (this.playlist != null) {
                        final AudioItem downloadItem = this.playlist.getItem(index);
                        // Only remote, non-live items are downloaded; for other items the choice
                        // does nothing.
                        if (downloadItem != null && downloadItem.isRemote() && !downloadItem.getType().isLiveStream()) {
                            // A bound cache service is called directly. Otherwise a DOWNLOAD
                            // intent starts the service with the URI, so the request is still made
                            // while unbound. That intent sends AUTOPLAY false, so the DOWNLOADED
                            // broadcast will not start playback.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.enqueueDownload(downloadItem.getUri(), false, false);
                                break;
                            }
                            final Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", downloadItem.getUri());
                            intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", false);
                            this.startService(intent);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case DOWNLOAD_AND_STREAM_GROUP: {
                    if (this.playlist != null) {
                        final AudioItem downloadItem = this.playlist.getItem(index);
                        // Same checks as the plain download. The intent path here sets AUTOPLAY,
                        // which makes the cache receiver play the track once it arrives.
                        if (downloadItem != null && downloadItem.isRemote() && !downloadItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.enqueueDownload(downloadItem.getUri(), false, true);
                                break;
                            }
                            final Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", downloadItem.getUri());
                            intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", true);
                            this.startService(intent);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case CANCEL_DOWNLOAD_GROUP: {
                    // Cancelling needs the bound cache service; there is no intent path.
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem cancelItem = this.playlist.getItem(index);
                        if (cancelItem != null) {
                            this.audioCacheService.cancelDownload(cancelItem.getUri());
                            break;
                        }
                        break;
                    }
                    break;
                }
                // PLAY and STREAM both go through playTrack, which also resumes from the cache's
                // saved position.
                case PLAY_GROUP: {
                    this.playTrack(index);
                    break;
                }
                case STREAM_GROUP: {
                    this.playTrack(index);
                    break;
                }
                case PAUSE_GROUP: {
                    // Pause and stop act only on the row that is current in the playlist the
                    // service is playing; any other row does nothing.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.syncPlaylist();
                        this.audioService.setUserAction(true);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                case STOP_GROUP: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.syncPlaylist();
                        this.audioService.setUserAction(true);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                // On the current row of the playlist being played, rewind seeks the service to 0
                // and, with a bound cache service, zeroes the saved progress. On any other row it
                // only zeroes the saved progress, which needs the cache service. The list is
                // redrawn when either happened.
                case REWIND_GROUP: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean rewound;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.syncPlaylist();
                            this.audioService.setUserAction(true);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                // A stored 0 makes the next playTrack send SEEK_TO 0, starting the
                                // track from the beginning.
                                this.audioCacheService.setProgress(this.playlist.getUriAt(index), 0);
                                rewound = true;
                            }
                            else {
                                rewound = true;
                            }
                        }
                        else {
                            rewound = false;
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUriAt(index), 0);
                                rewound = true;
                            }
                        }
                        if (rewound) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                case DELETE_GROUP: {
                    if (this.playlist == null) {
                        break;
                    }
                    final AudioItem deleteItem = this.playlist.getItem(index);
                    if (deleteItem == null) {
                        break;
                    }
                    // A bound service deletes the file directly; otherwise a DELETE intent starts
                    // the cache service. The cache receiver toasts on a DELETED broadcast for a
                    // URI in this playlist.
                    if (this.audioCacheService != null) {
                        this.audioCacheService.deleteCachedFile(deleteItem.getUri());
                        break;
                    }
                    final Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", deleteItem.getUri());
                    this.startService(intent);
                    break;
                }
                default: {
                    onContextItemSelected = super.onContextItemSelected(menuItem);
                    return onContextItemSelected;
                }
            }
            onContextItemSelected = true;
        }
        else {
            onContextItemSelected = super.onContextItemSelected(menuItem);
        }
        return onContextItemSelected;
    }

    /**
     * Sets up layout, theme, action bar, background and context menu, and restores the info-dialog
     * and refresh state from the bundle. It then obtains a playlist: if the manager is already
     * loading or expanding, the result arrives by broadcast and only the refresh flags are set.
     * Otherwise an expandable playlist is loaded asynchronously through the manager, while a fixed
     * one is built at once and shown.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        // The constructor sets -1, so a new instance always resolves the theme here.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, Podcast20212.themeHelper.getResource(this, "list"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.themeId);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        // BackgroundHelper draws into this view; onDestroy clears its drawables and reference.
        if (this.backgroundImage != null) {
            BackgroundHelper.setBackground(this.backgroundImage, this.getResources());
        }
        boolean hasTrackInfo;
        if (bundle != null) {
            // The assignment stores ShowingTrackInfo, and its value seeds hasTrackInfo. A restored
            // GettingTrackInfo item also sets hasTrackInfo.
            if (this.isShowingTrackInfo = bundle.getBoolean("ShowingTrackInfo")) {
                hasTrackInfo = true;
            }
            else {
                hasTrackInfo = false;
            }
            // Restored so a stream whose metadata failed before is not fetched again after
            // recreation.
            this.lastBadMetadataUri = bundle.getString("LastBad7Html");
            this.trackInfoItem = bundle.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                hasTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // Pushed to the view at once, so the restored status shows without waiting for a
            // broadcast.
            if (this.statusText != null) {
                this.setStatusText(this.statusText);
            }
            // A spinner that was pending before recreation is requested again when the options
            // menu is built.
            this.refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            this.needsRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.isPlaylistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            hasTrackInfo = false;
        }
        this.needsListRefresh = false;
        // Skipped while the manager is already working, because its broadcast will deliver the
        // playlist to the receiver.
        if (!Podcast20212_PlaylistManager.isLoadingOrExpanding(this)) {
            this.isPlaylistExpandable = Playlist.isExpandable(this);
            if (this.isPlaylistExpandable) {
                // The refresh action appears only for expandable playlists.
                this.needsRefreshAction = true;
                long maxAge;
                // A day at most. While track info is open or was loading, 0 is passed instead.
                if (!this.isShowingTrackInfo && !hasTrackInfo) {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                }
                else {
                    maxAge = 0L;
                }
                this.loadPlaylist(maxAge);
            }
            else {
                // A playlist that cannot be expanded is built synchronously from resources and
                // never goes through the manager, so the adapter is installed right away.
                this.playlist = new PlaylistExpander(this).setName("Podcast20212/podcast_playlist_582366_548182_20212")
                        .setContext(this).setTrigger(ExpandTrigger.MANUAL).setShuffleMode(this.getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF).setEpisodeActivity("com.zenbetro.rodziahabdulrahman.Podcast20212_Episode")
                        .build();
                this.updateListAdapter(listView);
            }
        }
        else {
            // Only a fresh start recomputes expandability; a recreated instance keeps the flags it
            // saved.
            if (bundle == null) {
                this.isPlaylistExpandable = Playlist.isExpandable(this);
                this.needsRefreshAction = this.isPlaylistExpandable;
            }
            // While the manager is only loading, no spinner is shown; expansion gets one.
            if (Podcast20212_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Tracker.setUp(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ScreenHelper.apply(this);
        // lastRotation stays -1 if no default display is returned.
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the per-row menu. Remote rows not yet cached get download, download-and-play, cancel
     * and stream choices by cache status, plus pause, stop and rewind from the service's live
     * state. All other rows get play, pause, stop and rewind from the playlist's stored player
     * state, plus delete when cached. Without a bound cache service only share can be offered, and
     * every item's id is the list position.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        boolean isCurrent = true;
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        // Position plus offset gives the playlist index. An out-of-range index leaves the menu
        // with neither header nor items.
        final int index = this.positionOffset + adapterContextMenuInfo.position;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            final AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.audioCacheService != null) {
                // isCached is tested before the status, so a cached remote item goes to the else
                // branch and gets play and delete choices.
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLocal() && !this.audioCacheService.isCached(audioItem.getUri())) {
                    if (Podcast20212.downloadOptionsEnabled) {
                        final String uri = audioItem.getUri();
                        CacheStatus cacheStatus;
                        // Download choices are hidden while the URI is queued, downloading,
                        // downloaded or playing. Download-and-play is also hidden while it
                        // streams.
                        if (this.audioCacheService != null && (cacheStatus = this.audioCacheService.getStatus(uri)) != CacheStatus.QUEUED
                                && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED
                                && cacheStatus != CacheStatus.PLAYING) {
                            if (this.audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
                                contextMenu.add(DOWNLOAD_AND_STREAM_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(DOWNLOAD_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel is offered only while a download is actually in progress.
                    if (this.audioCacheService != null && this.audioCacheService.getStatus(audioItem.getUri()) == CacheStatus.DOWNLOADING) {
                        contextMenu.add(CANCEL_DOWNLOAD_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    final String streamUri = audioItem.getUri();
                    CacheStatus streamStatus;
                    // Stream is hidden while the URI is streaming, downloading, downloaded or
                    // playing; a queued download still allows streaming.
                    if (this.audioCacheService != null && (streamStatus = this.audioCacheService.getStatus(streamUri)) != CacheStatus.STREAMING
                            && streamStatus != CacheStatus.DOWNLOADING && streamStatus != CacheStatus.DOWNLOADED
                            && streamStatus != CacheStatus.PLAYING) {
                        contextMenu.add(STREAM_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrent stays true only when the service is bound on this playlist and
                    // this row is its current index.
                    if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(index)) {
                        isCurrent = false;
                    }
                    if (isCurrent && this.audioService.isPlaying()) {
                        contextMenu.add(PAUSE_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Rewind on the current row needs a service position past 0. A non-current row
                    // offers rewind when the cache holds progress above 0 for it.
                    if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        contextMenu.add(STOP_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(REWIND_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (this.audioCacheService.getProgress(audioItem.getUri()) > 0) {
                        contextMenu.add(REWIND_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    if (!(this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(index)) {
                        isCurrent = false;
                    }
                    // Here the playlist's stored player state, not the service's live calls,
                    // decides the play, pause and stop choices.
                    final PlayerState playerState = this.playlist.getPlayerState();
                    // Play is offered unless this row is current and Playing. A current row that
                    // is Preparing gets both play and pause.
                    if (!isCurrent || playerState != PlayerState.Playing) {
                        contextMenu.add(PLAY_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            contextMenu.add(PAUSE_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            contextMenu.add(STOP_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(REWIND_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (this.audioCacheService.getProgress(audioItem.getUri()) > 0) {
                        contextMenu.add(REWIND_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (audioItem != null && this.audioCacheService.isCached(audioItem.getUri())) {
                        contextMenu.add(DELETE_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added for any valid row, whether or not the cache service is bound.
            if (this.shareEnabled) {
                contextMenu.add(SHARE_GROUP, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids in use: 0 comes from DialogFactory, 2 is the track-info dialog, 3 is the
     * indeterminate getting-track-info progress, and others go to super. Dialog 2's inflated view
     * is kept in trackInfoView for onPrepareDialog to fill.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog onCreateDialog;
        switch (id) {
            default: {
                onCreateDialog = super.onCreateDialog(id);
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                onCreateDialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new GettingInfoCancelListener(this));
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                onCreateDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this)).setOnCancelListener(new TrackInfoCancelListener(this)).create();
                break;
            }
            case 0: {
                onCreateDialog = DialogFactory.create(this);
                break;
            }
        }
        return onCreateDialog;
    }

    /**
     * Inflates the options menu, wires or removes the share action, and keeps or removes the
     * refresh item. A spinner requested before the menu existed is shown now. Because the item
     * exists at that point, showRefreshProgress also clears refreshInProgress.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.showShareAction) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once here, from whatever is playing when the menu
                    // is created.
                    shareActionProvider.setShareIntent(this.buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.setupMenu(supportMenuInflater, menu, true);
        if (this.needsRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata task with interruption and drops references to the item, the service
     * and the background drawables. Unbinding and unregistering happen earlier, in onStop.
     */
    @Override
    protected void onDestroy() {
        Tracker.destroyed(this);
        super.onDestroy();
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row, passing the playlist index and sharing the
     * playlist through the manager's static slot. CLEAR_TOP brings an episode screen already in
     * this task forward and closes the activities above it.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        final int index = this.positionOffset + position;
        // A negative index can only come from a negative offset; such taps open nothing but still
        // reach super.
        if (index >= 0) {
            final Intent intent = new Intent(this, Podcast20212_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast20212_PlaylistManager.setPlaylist(this.playlist);
            Tracker.launch(this, new LaunchEpisodeRunnable(this, intent));
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Returns true for handled items; anything else goes to ActionBarHelper and then to super. The
     * shuffle items return false and fall through.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.preferences: {
                this.startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            }
            // Saves the scroll first, so updateListAdapter returns to it when the expanded
            // playlist arrives.
            case R.id.refresh: {
                this.savePlaybackState();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.buildShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat items need a playlist; without one they are unhandled and fall through to
                // ActionBarHelper and super.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null && this.audioService != null) {
                    final boolean playingThisPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    final int currentIndex = this.playlist.getCurrentIndex();
                    // Opens the current track only while the service plays this playlist and a
                    // track is current; otherwise a toast is shown. These are the same checks
                    // onPrepareOptionsMenu uses for visibility.
                    if (playingThisPlaylist && currentIndex != -1) {
                        final Intent intent = new Intent(this, Podcast20212_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast20212_PlaylistManager.setPlaylist(this.playlist);
                        this.startActivity(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        // Short-circuit order means handled items never reach ActionBarHelper or super.
        return handled || ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves list scroll and player state each time the screen leaves the foreground, which gives
     * updateListAdapter a fresh position to restore.
     */
    @Override
    protected void onPause() {
        Tracker.paused(this);
        super.onPause();
        this.savePlaybackState();
        this.isRetainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo strings: each section with empty text has its heading,
     * rule and text hidden, and a present description scrolls back to the top. Dialog 3 starts the
     * metadata fetch for trackInfoItem. Live streams read stream metadata unless the URI is the
     * last failed one, assets open a file descriptor under the playlist folder, and other items
     * read their file; results come back through the callbacks.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Filled only while isShowingTrackInfo is true; otherwise the dialog keeps whatever
            // text it had.
            if (this.isShowingTrackInfo && this.trackInfoView != null) {
                final TextView titleText = this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    }
                    else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new description text has been
                            // laid out, starting the reader at the top.
                            scrollView.post(new ScrollToTopRunnable(this, scrollView));
                            return;
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            final AudioItem trackInfoItem = this.trackInfoItem;
            if (trackInfoItem != null) {
                if (trackInfoItem.getType().isLiveStream()) {
                    // For live streams, the fetch runs only when the URI differs from the stored
                    // lastBadMetadataUri. Otherwise empty metadata is applied, which shows the
                    // title alone.
                    if (this.isNewMetadataUri(trackInfoItem.getUri())) {
                        this.trackInfoItem = trackInfoItem;
                        final MetadataCallback callback = new MetadataCallback(this, trackInfoItem);
                        final StreamMetadataTask streamTask = new StreamMetadataTask(callback);
                        this.pendingTask = streamTask;
                        // pendingTask is set before execute, so onDestroy can cancel the fetch at
                        // any point.
                        streamTask.execute(trackInfoItem.getUri());
                    }
                    else {
                        this.applyTrackMetadata(trackInfoItem, StreamMetadata.empty());
                    }
                }
                else {
                    this.trackInfoItem = trackInfoItem;
                    final LocalCallback localCallback = new LocalCallback(this, trackInfoItem);
                    if (trackInfoItem.isAsset()) {
                        final AssetMetadataTask assetTask = new AssetMetadataTask(localCallback);
                        this.pendingTask = assetTask;
                        try {
                            final String uri = trackInfoItem.getUri();
                            // The playlist must be non-null here. For example, folder "sounds" and
                            // URI "a.mp3" open "sounds/a.mp3"; a null or empty folder opens
                            // "a.mp3" directly.
                            final String folder = this.playlist.getFolder();
                            String path = uri;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + uri;
                            }
                            final AssetFileDescriptor openFd = this.getAssets().openFd(path);
                            assetTask.execute(openFd);
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            this.pendingTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new TrackErrorRunnable(this, trackInfoItem));
                            }
                        }
                    }
                    else {
                        final FileMetadataTask fileTask = new FileMetadataTask(localCallback);
                        this.pendingTask = fileTask;
                        fileTask.execute(trackInfoItem.getUri());
                    }
                }
            }
            else if (this.handler != null) {
                // With no item to describe, NoTrackRunnable is posted instead of a fetch.
                this.handler.post(new NoTrackRunnable(this));
            }
        }
    }

    /**
     * Shows go-to-current-track only while the service plays this playlist and it has a current
     * index, matching the checks onOptionsItemSelected makes.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (this.playlist != null && this.audioService != null) {
                final boolean playingThisPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                final int currentIndex = this.playlist.getCurrentIndex();
                item.setVisible(playingThisPlaylist && currentIndex != -1);
            }
            else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, re-syncs with the manager's stored status on return to the screen:
     * EXPANDED expands again, and SAVED reloads with a one-day age limit. Other statuses do
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.isPlaylistExpandable) {
            Tracker.restarted();
            final PlaylistStatus status = Podcast20212_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Held until onResume applies it to the list view.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            // Applied once and then cleared, so later resumes keep the current scroll.
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        Tracker.resumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The flag is reset to false in onPause.
        this.isRetainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key onCreate reads back, plus listState for onRestoreInstanceState. The info
     * dialog's live scroll is captured only while that dialog is shown, so otherwise onCreate
     * restores 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        // Written only when trackInfoItem is set; onCreate treats its presence as track info in
        // progress and loads with a max age of 0.
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBadMetadataUri);
        bundle.putBoolean("ShowingTrackInfo", this.isShowingTrackInfo);
        if (this.isShowingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", this.needsRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.isPlaylistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the player and cache services unless already bound or binding, and registers the four
     * receivers for the broadcasts each handles. Receivers are created only when null, so a second
     * onStart without an onStop registers nothing twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Tracker.started(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
        // Refreshed on every start, so a preference change takes effect when the user returns.
        this.playMode = PodcastPreferences.getDefaultPlayMode(this);
        this.bindAudioService();
        if (!this.isAudioCacheBound && !this.isAudioCacheBinding) {
            this.isAudioCacheBinding = true;
            this.bindService(new Intent("com.zenbetro.rodziahabdulrahman.AudioCache.action.START", null, this, AudioCacheService.class), this.audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioCacheReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.DELETED");
            filter.addAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.LOADED");
            filter.addAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheReceiver = new Podcast20212$AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null) {
                this.registerReceiver(this.audioCacheReceiver, filter);
            }
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.zenbetro.rodziahabdulrahman.broadcast.STATE_CHANGED");
            filter.addAction("com.zenbetro.rodziahabdulrahman.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.zenbetro.rodziahabdulrahman.broadcast.POSITION_CHANGED");
            filter.addAction("com.zenbetro.rodziahabdulrahman.broadcast.TRACK_CHANGED");
            filter.addAction("com.zenbetro.rodziahabdulrahman.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Podcast20212$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.zenbetro.rodziahabdulrahman.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.zenbetro.rodziahabdulrahman.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Podcast20212$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Podcast20212$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }
    }

    /**
     * Reverses onStart: it saves an expandable playlist, cancels the cache load, unbinds both
     * services, detaches the adapter's cache store, unregisters all four receivers and drops
     * cached views. No broadcast reaches this screen while it is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Saves only expandable playlists, and only when the manager is not already saving or
        // expanding, so two saves are never requested at once from here.
        if (this.isPlaylistExpandable && !Podcast20212_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheLoadTask != null) {
            this.cacheLoadTask.cancel(true);
            this.cacheLoadTask = null;
        }
        if (this.isServiceBound) {
            // Both flags are cleared, so the next onStart binds again.
            this.unbindService(this.audioServiceConnection);
            this.isServiceBound = false;
            this.isServiceBinding = false;
        }
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
        if (playlistAdapter != null) {
            // The adapter's cache store is set to null before the cache service is unbound.
            playlistAdapter.setCacheStore(null);
        }
        if (this.isAudioCacheBound) {
            this.unbindService(this.audioCacheConnection);
            this.isAudioCacheBound = false;
            this.isAudioCacheBinding = false;
        }
        if (this.audioCacheReceiver != null) {
            this.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Cached views are dropped, so setStatusText and the position receiver look them up again
        // after the next start.
        this.trackTitleView = null;
        this.seekBar = null;
        // Also clears refreshInProgress, so a spinner pending at stop is dropped.
        this.hideRefreshProgress();
        Tracker.stopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
