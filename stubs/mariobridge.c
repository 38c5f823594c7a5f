/*
 * Stand-in for the media engine's bridge (libmariobridge.so), which is native code
 * that is not here. It answers each JSON-RPC 2.0 request with an error reply, since
 * no media engine stands behind it, and holds no sessions to drop on reset.
 */
#include <glib-object.h>
#include <json-glib/json-glib.h>

typedef struct { GObject parent; } MarioBridge;
typedef struct { GObjectClass parent_class; } MarioBridgeClass;

G_DEFINE_TYPE (MarioBridge, mario_bridge, G_TYPE_OBJECT)

static guint on_message_signal;

static void mario_bridge_class_init (MarioBridgeClass *klass)
{
	on_message_signal = g_signal_new ("on-message", G_TYPE_FROM_CLASS (klass), G_SIGNAL_RUN_LAST,
		0, NULL, NULL, NULL, G_TYPE_NONE, 1, G_TYPE_GSTRING);
}

static void mario_bridge_init (MarioBridge *bridge)
{
}

MarioBridge *mario_bridge_new (void)
{
	return g_object_new (mario_bridge_get_type (), NULL);
}

static void reply_error (MarioBridge *bridge, JsonNode *id, gint code, const gchar *text)
{
	JsonBuilder *builder = json_builder_new ();
	json_builder_begin_object (builder);
	json_builder_set_member_name (builder, "jsonrpc");
	json_builder_add_string_value (builder, "2.0");
	json_builder_set_member_name (builder, "error");
	json_builder_begin_object (builder);
	json_builder_set_member_name (builder, "code");
	json_builder_add_int_value (builder, code);
	json_builder_set_member_name (builder, "message");
	json_builder_add_string_value (builder, text);
	json_builder_end_object (builder);
	json_builder_set_member_name (builder, "id");
	if (id)
		json_builder_add_value (builder, json_node_copy (id));
	else
		json_builder_add_null_value (builder);
	json_builder_end_object (builder);

	JsonNode *root = json_builder_get_root (builder);
	gchar *json = json_to_string (root, FALSE);
	GString *reply = g_string_new (json);
	g_signal_emit (bridge, on_message_signal, 0, reply);
	g_string_free (reply, TRUE);
	g_free (json);
	json_node_unref (root);
	g_object_unref (builder);
}

/* Takes the URI-encoded message and its ownership. */
void mario_bridge_post_message (MarioBridge *bridge, GString *message)
{
	gchar *text = g_uri_unescape_string (message->str, NULL);
	JsonParser *parser = json_parser_new ();

	if (!text || !json_parser_load_from_data (parser, text, -1, NULL)) {
		reply_error (bridge, NULL, -32700, "Parse error");
	} else {
		JsonNode *root = json_parser_get_root (parser);
		if (JSON_NODE_HOLDS_OBJECT (root) && json_object_has_member (json_node_get_object (root), "id"))
			reply_error (bridge, json_object_get_member (json_node_get_object (root), "id"),
				-32601, "No media engine is present");
	}
	g_object_unref (parser);
	g_free (text);
	g_string_free (message, TRUE);
}

void mario_bridge_reset (MarioBridge *bridge)
{
}
