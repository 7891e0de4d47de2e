/*
 * Builds a fixed catalogue of piece shapes from ASCII row maps when the object is first used, and
 * gives each shape an id equal to its position in the list. Callers resolve ids with shapeById and
 * draw shapes with randomShape. randomShape picks a shape with a probability of its weight divided
 * by totalWeight, the sum of all weights. Shapes whose orientations differ are listed separately,
 * so each orientation carries its own weight.
 */
package com.example.idelblock.game

import kotlin.random.Random

/**
 * Bibliothek aller Teileformen. 36 Formen (inkl. Spiegelungen und
 * Rotationen wo nötig). ASCII-Maps: '.' = leer, jedes andere Zeichen = belegt.
 */
object PieceLibrary {

    /**
     * Order matters: each shape's id is the number of shapes added before it. Inserting or
     * reordering entries changes which shape an id resolves to in shapeById.
     */
    val shapes: List<PieceShape> = mutableListOf<PieceShape>().apply {
        // --- Grundformen ---
        addShape( "Einzel",        6,
            "X")
        addShape( "Duo quer",      10,
            "XX")
        addShape( "Duo hoch",      10,
            "X",
            "X")
        addShape( "Trio quer",     9,
            "XXX")
        addShape( "Trio hoch",     9,
            "X",
            "X",
            "X")
        addShape( "Vierer quer",   6,
            "XXXX")
        addShape( "Vierer hoch",   6,
            "X",
            "X",
            "X",
            "X")
        addShape( "Fuenfer quer",  3,
            "XXXXX")
        addShape( "Fuenfer hoch",  3,
            "X",
            "X",
            "X",
            "X",
            "X")

        // --- 2x2 / 2x3 ---
        addShape( "Quadrat",       9,
            "XX",
            "XX")
        addShape( "Rechteck quer", 4,
            "XXX",
            "XXX")
        addShape( "Rechteck hoch", 4,
            "XX",
            "XX",
            "XX")
        addShape( "Grossblock",    2,
            "XXX",
            "XXX",
            "XXX")

        // --- 3er-Ecken (Winkel 2x2-Bounding) ---
        addShape( "Ecke NW",       7,
            "XX",
            "X.")
        addShape( "Ecke NO",       7,
            "XX",
            ".X")
        addShape( "Ecke SW",       7,
            "X.",
            "XX")
        addShape( "Ecke SO",       7,
            ".X",
            "XX")

        // --- Winkel 3x3 ---
        addShape( "Winkel 1",      3,
            "X..",
            "X..",
            "XXX")
        addShape( "Winkel 2",      3,
            "XXX",
            "X..",
            "X..")
        addShape( "Winkel 3",      3,
            "XXX",
            "..X",
            "..X")
        addShape( "Winkel 4",      3,
            "..X",
            "..X",
            "XXX")

        // --- T-Formen ---
        addShape( "T oben",        4,
            "XXX",
            ".X.")
        addShape( "T unten",       4,
            ".X.",
            "XXX")
        addShape( "T links",       4,
            ".X",
            "XX",
            ".X")
        addShape( "T rechts",      4,
            "X.",
            "XX",
            "X.")

        // --- S/Z-Formen ---
        addShape( "S quer",        3,
            ".XX",
            "XX.")
        addShape( "Z quer",        3,
            "XX.",
            ".XX")
        addShape( "S hoch",        3,
            "X.",
            "XX",
            ".X")
        addShape( "Z hoch",        3,
            ".X",
            "XX",
            "X.")

        // --- L/J-Formen ---
        addShape( "L 1",           4,
            "X.",
            "X.",
            "XX")
        addShape( "L 2",           4,
            ".X",
            ".X",
            "XX")
        addShape( "L 3",           4,
            "XX",
            "X.",
            "X.")
        addShape( "L 4",           4,
            "XX",
            ".X",
            ".X")

        // --- Sonstige ---
        addShape( "Kreuz",         2,
            ".X.",
            "XXX",
            ".X.")
        addShape( "U-Form",        2,
            "X.X",
            "XXX")
        addShape( "Treppe",        2,
            "X..",
            "XX.",
            ".XX")
    }

    /**
     * This is evaluated lazily on first use, after shapes is built. It is 171 for the list above
     * and must be positive, because nextInt rejects a bound of 0.
     */
    private val totalWeight: Int by lazy { shapes.sumOf { it.weight } }

    /**
     * This is an extension on the list under construction, so size below is the count of shapes
     * already added.
     */
    private fun MutableList<PieceShape>.addShape(name: String, weight: Int, vararg rows: String) {
        val cells = mutableListOf<Cell>()
        // Cells use the map's top-left as origin, and any character other than '.' fills a cell.
        // For example, ".X" over "XX" yields (0,1), (1,0) and (1,1).
        rows.forEachIndexed { r, rowStr ->
            rowStr.forEachIndexed { c, ch ->
                if (ch != '.') cells.add(Cell(r, c))
            }
        }
        // The value of size is read before add, so the first shape gets id 0.
        add(PieceShape(id = size, name = name, cells = cells, weight = weight))
    }

    /**
     * Out-of-range ids, including negative ones, return the first shape ("Einzel") instead of
     * throwing.
     */
    fun shapeById(id: Int): PieceShape = shapes.getOrElse(id) { shapes.first() }

    /** Zufällige Form, gewichtet nach [PieceShape.weight]. */
    fun randomShape(rnd: Random): PieceShape {
        // The roll is uniform in 0 until totalWeight.
        var roll = rnd.nextInt(totalWeight)
        for (s in shapes) {
            // Each shape claims a band as wide as its weight. For example, roll 12 gives Einzel
            // 12-6=6, then Duo quer 6-10=-4, so Duo quer is chosen, and rolls 0 to 5 give Einzel.
            roll -= s.weight
            if (roll < 0) return s
        }
        return shapes.first()
    }

    /** Kleinste Form. */
    val smallest: PieceShape by lazy { shapes.minBy { it.size } }
}
