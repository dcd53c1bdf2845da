/*
 * Builds a social feed screen with a top bar, a header for mode and search, a publishing card, and
 * a lazy list of post cards. SocialFeedScreen holds all screen state. A LaunchedEffect keyed on
 * surface, mode, search and a refresh counter refetches the posts whenever any of those change.
 * Child composables change the screen state only through callbacks, and most of those callbacks
 * end by bumping the counter. The publishing card gets the state as CallbackState holders, and
 * each post card keeps its own pending flag and comment list.
 */
package com.obvevan.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SocialFeedScreen(api: YniApiClient, surface: SocialSurface, onBack: () -> Unit) {
  // Only posts and draft are keyed on surface, so switching surface resets them while mode,
  // search, audience and the rest carry over.
  var posts by remember(surface) { mutableStateOf<List<ApiSocialPost>>(emptyList()) }
  var draft by remember(surface) { mutableStateOf("") }
  var audience by remember { mutableStateOf("public") }
  var mode by remember { mutableStateOf("latest") }
  var query by remember { mutableStateOf("") }
  // query is the text being typed and search is the applied term; only search keys the reload, so
  // typing alone never refetches.
  var search by remember { mutableStateOf("") }
  var available by remember { mutableStateOf(false) }
  var loading by remember { mutableStateOf(true) }
  var busy by remember { mutableStateOf(false) }
  var status by remember { mutableStateOf("") }
  // refresh is a counter used only as an effect key; incrementing it, say from 0 to 1, forces a
  // reload even when no other key changed.
  var refresh by remember { mutableStateOf(0) }
  val scope = rememberCoroutineScope()

  // Reloads the feed whenever the surface, mode, search or refresh counter changes.
  LaunchedEffect(surface, mode, search, refresh) {
    // The old run is cancelled when a key changes, and each run starts from a cleared state, so a
    // status set earlier by a post action is wiped by the next reload.
    loading = true
    available = false
    status = ""
    posts = emptyList()
    try {
      // If the readiness check throws, the fetch is skipped, available stays false and the error
      // goes to status, so the empty card reads as unavailable rather than empty.
      api.requireSocialReady(surface)
      posts = api.socialFeed(surface, mode, search).posts
      available = true
    } catch (err: Exception) {
      // A superseded reload is cancelled by the key change; rethrowing lets it stop instead of
      // writing a cancellation message into status.
      if (err is CancellationException) throw err
      status = err.userMessage()
    } finally {
      loading = false
    }
  }

  Scaffold(
    topBar = {
      TopAppBar(
        title = { SocialFeedTitle(surface) },
        navigationIcon = { SocialFeedBackIcon(onBack) },
        actions = { SocialFeedActions(loading, busy) { refresh += 1 } },
      )
    },
  ) { padding ->
    LazyColumn(
      modifier = Modifier.fillMaxSize().padding(padding).imePadding(),
      contentPadding = PaddingValues(18.dp),
      verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
      item {
        SocialFeedHeader(
          surface = surface,
          query = query,
          search = search,
          busy = busy,
          mode = mode,
          onQueryChange = { query = it },
          onSearchChange = { search = it },
          onModeChange = { mode = it },
        )
      }
      item {
        SocialFeedComposer(
          draft = draft,
          surface = surface,
          scope = scope,
          api = api,
          busy = busy,
          audience = audience,
          status = status,
          available = available,
          loading = loading,
          onDraftChange = { draft = it },
          onBusyChange = { busy = it },
          onAudienceChange = { audience = it },
          onRefresh = { refresh += 1 },
          onStatusChange = { status = it },
        )
      }
      // Item order is status, then either the loading line or the empty card, then posts; posts is
      // cleared while loading, so no cards show alongside the loading line.
      if (status.isNotBlank()) item { SocialFeedStatus(status) }
      if (loading) item { SocialFeedLoading() } else if (posts.isEmpty()) item { SocialFeedEmpty(available) }
      // Keys tie each card's remembered state to a post id within one list, so ids must be unique;
      // a reload first empties the list, which disposes every card.
      items(posts, key = { it.id }) { post ->
        SocialPostCard(
          api = api,
          post = post,
          onChanged = { refresh += 1 },
          onError = { status = it },
        )
      }
    }
  }
}

@Composable
private fun SocialFeedTitle(surface: SocialSurface) {
  Text(surface.title)
}

@Composable
private fun SocialFeedBackIcon(onBack: () -> Unit) {
  IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back") }
}

@Composable
private fun SocialFeedActions(loading: Boolean, busy: Boolean, onRefresh: () -> Unit) {
  SocialRefreshButton(loading, busy, onRefresh)
}

@Composable
private fun SocialFeedEmpty(available: Boolean) {
  SocialEmptyCard(available)
}

/** Like/save/comment/reply card for a single feed post. */
@Composable
private fun SocialPostCard(
  api: YniApiClient,
  post: ApiSocialPost,
  onChanged: () -> Unit,
  onError: (String) -> Unit,
) {
  // A single pending flag covers like, save, comments and reply, so a card runs at most one
  // request at a time.
  var pending by remember { mutableStateOf(false) }
  // null means comments were never opened; an empty list still shows the reply field.
  var comments by remember { mutableStateOf<List<ApiSocialComment>?>(null) }
  var reply by remember { mutableStateOf("") }
  val scope = rememberCoroutineScope()

  // Runs a like/save style action on the post, ignoring taps while one is in flight.
  fun action(name: String) {
    // This guard covers a second tap that lands before recomposition has disabled the buttons.
    if (pending) return
    pending = true
    scope.launch {
      try {
        api.postAction(post.id, name)
        // onChanged bumps the screen counter, and the new liked and saved flags come only from the
        // reloaded post; that reload clears the list, so this card's comments and reply text are
        // dropped.
        onChanged()
      } catch (err: Exception) {
        if (err is CancellationException) throw err
        onError(err.userMessage())
      } finally {
        pending = false
      }
    }
  }

  Card(modifier = Modifier.fillMaxWidth()) {
    Column(
      modifier = Modifier.padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      Text(
        "YniOne member \u00b7 " + post.audience.replace('_', ' '),
        style = MaterialTheme.typography.labelMedium,
      )
      Text(post.body, style = MaterialTheme.typography.bodyLarge)
      Text(post.createdAt, style = MaterialTheme.typography.labelSmall)
      Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        TextButton(
          onClick = { action(if (post.liked) "unlike" else "like") },
          enabled = !pending,
        ) {
          Text(if (post.liked) "Unlike" else "Like")
        }
        IconButton(
          onClick = { action(if (post.saved) "unsave" else "save") },
          enabled = !pending,
        ) {
          Icon(Icons.Default.Star, if (post.saved) "Unsave" else "Save")
        }
        TextButton(
          onClick = onClick@{
            if (pending) return@onClick
            pending = true
            scope.launch {
              try {
                // Comments load only on tap, and each tap refetches and replaces the whole list.
                comments = api.comments(post.id)
              } catch (err: Exception) {
                if (err is CancellationException) throw err
                onError(err.userMessage())
              } finally {
                pending = false
              }
            }
          },
          enabled = !pending,
        ) {
          Text("Comments")
        }
      }
      comments?.let { list ->
        list.forEach { comment ->
          Text(comment.body, style = MaterialTheme.typography.bodyMedium)
        }
        OutlinedTextField(
          value = reply,
          onValueChange = { reply = it },
          modifier = Modifier.fillMaxWidth(),
          enabled = !pending,
          label = { Text("Reply") },
        )
        Button(
          onClick = onClick@{
            if (pending) return@onClick
            pending = true
            scope.launch {
              try {
                // The reply text is cleared only after the send succeeds, so a failed send keeps
                // it; if the comment refetch then fails, the text is already gone and only the
                // error shows.
                api.reply(post.id, reply)
                reply = ""
                comments = api.comments(post.id)
              } catch (err: Exception) {
                if (err is CancellationException) throw err
                onError(err.userMessage())
              } finally {
                pending = false
              }
            }
          },
          enabled = !pending && reply.isNotBlank() && reply.unicodeLength() <= 4000,
        ) {
          Text("Send")
        }
      }
    }
  }
}

/** Title, mode switch (latest, following, saved) and search, applied on request. */
@Composable
private fun SocialFeedHeader(
  surface: SocialSurface,
  query: String,
  search: String,
  busy: Boolean,
  mode: String,
  onQueryChange: (String) -> Unit,
  onSearchChange: (String) -> Unit,
  onModeChange: (String) -> Unit,
) {
  Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
    Text(surface.title, style = MaterialTheme.typography.headlineSmall)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
      // Each mode becomes a chip labelled with its first letter uppercased, for example latest
      // shows as Latest; picking one changes mode, which keys the reload.
      socialFeedModes.forEach { option ->
        FilterChip(
          selected = mode == option,
          onClick = { onModeChange(option) },
          label = { Text(option.replaceFirstChar(Char::uppercaseChar)) },
          enabled = !busy,
        )
      }
    }
    OutlinedTextField(
      value = query,
      onValueChange = onQueryChange,
      modifier = Modifier.fillMaxWidth(),
      enabled = !busy,
      label = { Text("Search posts") },
      singleLine = true,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
      // The query is trimmed before it is applied, so "  cats " searches for "cats"; applying the
      // same term again leaves search unchanged and triggers no reload.
      TextButton(onClick = { onSearchChange(query.trim()) }, enabled = !busy) { Text("Search") }
      if (search.isNotEmpty()) {
        // This appears only while a search is applied, and it clears both the typed text and the
        // applied term.
        TextButton(onClick = { onQueryChange(""); onSearchChange("") }, enabled = !busy) { Text("Clear search") }
      }
    }
  }
}

/**
 * A MutableState over a value and its change callback. A write is seen by reads through the same
 * holder at once, before the owner recomposes with the new value.
 */
private class CallbackState<T>(private var current: T, private val onChange: (T) -> Unit) : MutableState<T> {
  override var value: T
    get() = current
    set(next) {
      // current is set before onChange so later reads through this holder see the new value even
      // before the parent recomposes.
      current = next
      onChange(next)
    }

  override fun component1(): T = value

  /**
   * The returned setter goes through value, so writes made after destructuring also reach
   * onChange.
   */
  override fun component2(): (T) -> Unit = { value = it }
}

/** The publishing card: SocialPostFormContent over the screen's values and callbacks. */
@Composable
private fun SocialFeedComposer(
  draft: String,
  surface: SocialSurface,
  scope: CoroutineScope,
  api: YniApiClient,
  busy: Boolean,
  audience: String,
  status: String,
  available: Boolean,
  loading: Boolean,
  onDraftChange: (String) -> Unit,
  onBusyChange: (Boolean) -> Unit,
  onAudienceChange: (String) -> Unit,
  onRefresh: () -> Unit,
  onStatusChange: (String) -> Unit,
) {
  // These holders are rebuilt on every recomposition rather than remembered. The refresh holder
  // starts at 0 and ignores the value written, so any write just calls onRefresh. Writes to
  // available and loading have no-op callbacks and never reach the screen.
  val form = SocialPostFormContent(
    draft = CallbackState(draft, onDraftChange),
    surface = surface,
    scope = scope,
    api = api,
    busy = CallbackState(busy, onBusyChange),
    audience = CallbackState(audience, onAudienceChange),
    refresh = CallbackState(0) { onRefresh() },
    status = CallbackState(status, onStatusChange),
    available = CallbackState(available) {},
    loading = CallbackState(loading) {},
  )
  // The form is invoked with the Card's column scope as its receiver.
  Card(modifier = Modifier.fillMaxWidth()) { form(this) }
}

@Composable
private fun SocialFeedStatus(status: String) {
  Text(status, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary)
}

@Composable
private fun SocialFeedLoading() {
  Text("Loading the feed…", style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun SocialRefreshButton(loading: Boolean, busy: Boolean, onRefresh: () -> Unit) {
  // Refresh is disabled while the feed loads or the publishing card is busy, which keeps it from
  // restarting a reload mid-request.
  IconButton(onClick = onRefresh, enabled = !loading && !busy) { Icon(Icons.Default.Refresh, "Refresh") }
}

/** available tells a feed with no posts apart from one that could not be loaded. */
@Composable
private fun SocialEmptyCard(available: Boolean) {
  // One card serves both cases, and only its text changes with available.
  Card(modifier = Modifier.fillMaxWidth()) {
    Text(
      if (available) "No posts here yet." else "This feed is not available right now.",
      modifier = Modifier.padding(16.dp),
    )
  }
}
