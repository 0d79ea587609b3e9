// Part of the operator's web API stand-in (see WebApiServer): the call-through access numbers that
// CallthroughActivity downloads (/vup/access_numbers.xml), one Country and one Number element for
// each access number of the seed ("callthrough.numbers": country:number,...).
package webapi;

class CallthroughArea implements WebApiServer.Area {

	@Override
	public void install(final WebApiServer server) {
		server.path("/vup/access_numbers.xml", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><AccessNumbers>");
				for (String entry : server.seed("callthrough.numbers", "").split(",")) {
					String[] countryAndNumber = entry.trim().split(":");
					xml.append("<Access><Country>").append(countryAndNumber[0]).append("</Country><Number>")
							.append(countryAndNumber[1]).append("</Number></Access>");
				}
				return xml.append("</AccessNumbers>").toString();
			}
		});
	}
}
