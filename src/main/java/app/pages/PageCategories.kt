package app.pages

import app.navigation.PageDestination

/** The last onboarding page, the premium offer (id and screen type 6). */
class PageCategories : PageDestination(6, 6)
