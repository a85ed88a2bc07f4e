package app.pages

import app.navigation.PageDestination

/** The intro page with the image pager (screen type 2), kept as done under the given id. */
class PageHome(id: Int) : PageDestination(id, 2)
