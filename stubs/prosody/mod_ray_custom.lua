-- Prosody module for the app's PubSub nodes (groups and discussions): Prosody's mod_pubsub drops the node
-- configuration field ray#custom (the JSON of the node's image, admin, domain and feature) that the original server
-- kept. This module keeps the value a node is created or configured with, and adds it to the node's meta-data form in
-- disco#info, where the app reads it (RayXMPPManager.newGroupFromNode). Below, the rest of what the original server
-- did for the app's groups and Prosody's pubsub service does not.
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

-- what the original server allowed and Prosody's pubsub service does not: any user makes the nodes of his groups
-- (Prosody lets only admins create), a node's subscribers publish where its publish_model is "subscribers" though an
-- owner subscribed them by their bare JID (Prosody looks for the publisher's full JID), and notifications go out as
-- normal messages (Prosody's default type is headline, which the app's chat manager does not take)
local jid_bare = require "util.jid".bare;
local service = module:depends("pubsub").get_service();
local capabilities = {};
for affiliation, caps in pairs(service.config.capabilities) do
	capabilities[affiliation] = setmetatable({}, { __index = caps });
end
capabilities.member.create = true;
service.config.capabilities = capabilities;
service.node_defaults.notification_type = "normal";
local publish = service.publish;
function service:publish(node, actor, ...)
	local node_obj = self.nodes[node];
	if type(actor) == "string" and node_obj and node_obj.subscribers[jid_bare(actor)] then
		actor = jid_bare(actor);
	end
	return publish(self, node, actor, ...);
end
-- the user who creates a node is subscribed to it, as the original server did (the app lists its groups and their
-- members from the subscriptions)
service.events.add_handler("node-created", function (event)
	if event.actor ~= true then
		service:add_subscription(event.node, true, jid_bare(event.actor));
	end
end);

-- a node's subscriptions asked for without the owner namespace (the app's Node.getSubscriptions, its group's members)
-- list every subscriber to the node's members and owners, as the original server did for the nodes the app makes
-- (tigase#allow_view_subscribers); Prosody lists only the asker's own
module:hook("iq/host/"..xmlns_pubsub..":pubsub", function (event)
	local stanza = event.stanza;
	local asked = stanza.attr.type == "get" and stanza.tags[1]:get_child("subscriptions");
	local node_obj = asked and asked.attr.node and service.nodes[asked.attr.node];
	local asker = jid_bare(stanza.attr.from);
	if not node_obj or not (node_obj.subscribers[asker] or node_obj.affiliations[asker] == "owner") then
		return;
	end
	local reply = st.reply(stanza):tag("pubsub", { xmlns = xmlns_pubsub }):tag("subscriptions", { node = node_obj.name });
	for jid in pairs(node_obj.subscribers) do
		reply:tag("subscription", { node = node_obj.name, jid = jid, subscription = "subscribed" }):up();
	end
	event.origin.send(reply);
	return true;
end, 5);

-- the asker's own affiliations (Node.getAffiliations without the owner namespace: whether the user is still in a group,
-- RayXMPPManager.addGroupToDB and ChatFragment.DisableChatsIfRemoved): the original server gave a node's subscribers the
-- member affiliation and answered this; Prosody keeps no affiliation for subscribers and answers service-unavailable.
-- Answered here: owner where Prosody has the owner affiliation, member where the asker is subscribed, nothing otherwise
module:hook("iq/host/"..xmlns_pubsub..":pubsub", function (event)
	local stanza = event.stanza;
	local asked = stanza.attr.type == "get" and stanza.tags[1]:get_child("affiliations");
	if not asked then
		return;
	end
	local asker = jid_bare(stanza.attr.from);
	local nodes = asked.attr.node and { [asked.attr.node] = service.nodes[asked.attr.node] } or service.nodes;
	local reply = st.reply(stanza):tag("pubsub", { xmlns = xmlns_pubsub }):tag("affiliations", { node = asked.attr.node });
	for name, node_obj in pairs(nodes) do
		local affiliation = node_obj.affiliations[asker] == "owner" and "owner" or node_obj.subscribers[asker] and "member";
		if affiliation then
			reply:tag("affiliation", { node = name, affiliation = affiliation }):up();
		end
	end
	event.origin.send(reply);
	return true;
end, 5);
