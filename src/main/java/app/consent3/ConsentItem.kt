package app.consent3

/** One consent a settings class may list besides the fixed ones. */
interface ConsentItem
