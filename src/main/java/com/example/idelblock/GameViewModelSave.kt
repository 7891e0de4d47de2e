package com.example.idelblock

import com.example.idelblock.data.SaveData

/** Serializes the given save data and writes it through the repository. */
internal fun GameViewModel.saveData(data: SaveData) {
    // Serialization finishes before the write, so a serializer exception writes nothing.
    repo.saveRaw(repo.serializeToString(data))
}
