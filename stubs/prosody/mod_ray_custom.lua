-- Prosody module for the app's PubSub nodes (groups and discussions): Prosody's mod_pubsub drops the node
-- configuration field ray#custom (the JSON of the node's image, admin, domain and feature) that the original server
-- kept. This module keeps the value a node is created or configured with, and adds it to the node's meta-data form in
-- disco#info, where the app reads it (RayXMPPManager.newGroupFromNode).
local st = require "util.stanza";

local custom = module:open_store("ray_custom");
local xmlns_pubsub = "http://jabber.org/protocol/pubsub";
local xmlns_pubsub_owner = "http://jabber.org/protocol/pubsub#owner";

-- before mod_pubsub handles a create or configure, keep the form's ray#custom
local function keep(event)
	local pubsub = event.stanza.tags[1];
	local target = pubsub:get_child("create") or pubsub:get_child("configure");
	local form = (pubsub:get_child("configure") or pubsub):get_child("x", "jabber:x:data");
	if event.stanza.attr.type ~= "set" or not target or not target.attr.node or not form then
		return;
	end
	for field in form:childtags("field") do
		if field.attr.var == "ray#custom" then
			custom:set(target.attr.node, { value = field:get_child_text("value") });
		end
	end
end
module:hook("iq/host/"..xmlns_pubsub..":pubsub", keep, 10);
module:hook("iq/host/"..xmlns_pubsub_owner..":pubsub", keep, 10);

-- after mod_pubsub built the node's disco#info, add ray#custom to its meta-data form
module:hook("host-disco-info-node", function (event)
	local kept = custom:get(event.node);
	if not kept then
		return;
	end
	for form in event.reply.tags[1]:childtags("x", "jabber:x:data") do
		form:tag("field", { var = "ray#custom", type = "text-single" }):text_tag("value", kept.value or ""):up();
	end
end, -1);
